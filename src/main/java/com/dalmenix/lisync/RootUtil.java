package com.dalmenix.lisync;

import android.util.Log;

import com.galraria.io.FileHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provide some root command api.(string cmd, int exitValue).
 */
public final class RootUtil
{
	private final static String TAG = RootUtil.class.getName();

	/**
	 * Check whether or not the app have right to run the root commands
	 */
	public static boolean canRunRootCommands()
	{
		boolean retval = false;
		Process suProcess = null;

		try
		{
			suProcess = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
			DataInputStream osRes = new DataInputStream(suProcess.getInputStream());

			// Getting the id of the current user to check if this was run
			// as root
			os.writeBytes("id\n");
			os.flush();

			// Blocks until su answers or closes its output. null means the shell ended, typically
			// because access was denied.
			String currUid = osRes.readLine();
			boolean exitSu = false;
			if (null == currUid)
			{
				retval = false;
				exitSu = false;
				Log.d(TAG, "Can't get root access or denied by user");
			}
			else if (true == currUid.contains("uid=0"))
			{
				retval = true;
				exitSu = true;
				Log.d(TAG, "Root access granted");
			}
			else
			{
				retval = false;
				exitSu = true;
				Log.d(TAG, "Root access rejected: " + currUid);
			}

			// "exit" is sent only while the shell is still reading input.
			if (exitSu)
			{
				os.writeBytes("exit\n");
				os.flush();
			}
		}
		catch (Exception e)
		{
			// Can't get root
			retval = false;
			Log.d(TAG, "Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
		}
		finally
		{
			// Also closes the process's streams.
			if (suProcess != null)
				suProcess.destroy();
		}

		return retval;
	}

	/**
	 * Execute the specified command as root.
	 * 
	 * @param command
	 *            the specified command to execute.
	 * @return the exit value
	 */
	public final static int executeCmd(String command)
	{
		return executeCmd(command, null);
	}

	public final static int executeCmd(String command, OutputStream errors)
	{
		if (command != null)
		{
			Process process = null;
			try
			{
				// 255 is returned whenever no exit code was obtained: null command, su failing to
				// start, or waitFor failing.
				int value = 255;
				// Standard error joins standard output, so that one reader drains both.
				process = new ProcessBuilder("su").redirectErrorStream(true).start();
				DataOutputStream os = new DataOutputStream(process.getOutputStream());
				os.writeBytes(command + "\n");
				os.flush();
				// Without "exit" the shell keeps waiting for input and waitFor never returns.
				os.writeBytes("exit\n");
				os.flush();
				try
				{
					// Read to its end before waiting, since a shell whose output pipe is full blocks.
					byte[] output = FileHelper.ReadAllBytes(process.getInputStream());
					value = process.waitFor();
					if (errors != null)
					{
						// Copies the shell's standard output and error.
						FileHelper.WriteAllBytes(errors, output);
					}
					return value;
				}
				catch (Exception e)
				{
					return value;
				}
			}
			catch (IOException e)
			{
				Log.w(TAG, "Can't get root access", e);
			}
			catch (SecurityException e)
			{
				Log.w(TAG, "Can't get root access", e);
			}
			catch (Exception e)
			{
				Log.w(TAG, "Error executing internal operation", e);
			}
			finally
			{
				// Also closes the process's streams.
				if (process != null)
					process.destroy();
			}
		}

		return 255; // No code available
	}
}
