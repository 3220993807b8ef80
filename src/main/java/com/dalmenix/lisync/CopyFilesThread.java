/*
 * Copies a list of source-to-destination items on a background thread, reading from content URIs
 * or file paths and writing to content URIs or files. File destinations can be encrypted: a random
 * AES key is generated and wrapped with an embedded RSA public key, and that wrapped key is
 * written ahead of the AES-CBC ciphertext. While copying, a timer sends the current percentage to
 * a Handler once per second, and the Handler redraws a progress notification. The thread must be
 * built on a thread that has a Looper and then started; the end callback is posted through that
 * same Handler.
 */
package com.dalmenix.lisync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.galraria.ui.ScreenWaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class CopyFilesThread extends Thread {

	/**
	 * Called once through the Handler: with true and null after every item is processed, or with
	 * false and the exception that stopped the run.
	 */
	public static interface OnEnd {
		public void onEnd(final boolean success, final Exception ex);
	}
	
    /**
     * The three-argument mode is used only when the destination is a content URI. The encrypt
     * constructor fixes that mode to "wt".
     */
    public static class Item {
    	public Item(String src, String dest, String destMode) {
    		m_src = src;
    		m_dest = dest;
    		m_destMode = destMode;
    	}
    	public Item(String src, String dest, boolean encrypt) {
    		m_src = src;
    		m_dest = dest;
    		m_destMode = "wt";
    		m_encrypt = encrypt;
    	}
    	String m_src;
    	String m_dest;
    	String m_destMode;
    	boolean m_encrypt;
    	/**
    	 * Filled in by run() for encrypted file destinations. Once it is non-null, the copy goes
    	 * through the AES stream instead of the plain buffered one.
    	 */
    	byte[] m_aesk = null;
    }
	
	/**
	 * Percentage of the current item, from 0 to 100. The copy loop writes it and the timer task
	 * reads it.
	 */
	private int m_progress = 0;
	private Context m_ctx;
	private Item[] m_items;
	private NotificationManager m_manager = null;
	private Notification m_notif;	
	private String m_currentTitle = "Copying data...";

	public String currentTitle() {
		return m_currentTitle;
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * this object. Each message redraws the notification with the title, the bar and msg.obj as
	 * the percent text, always under notification id 0.
	 */
	private Handler m_handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_notif.contentView.setTextViewText(R.id.title, m_currentTitle);
			m_notif.contentView.setProgressBar(R.id.progress, 100, m_progress, false);
			m_notif.contentView.setTextViewText(R.id.subtitle, String.format("%d %%", msg.obj));
			if (null != m_manager) {
				m_manager.notify(0, m_notif);                             
			}
		}
	};
	
	private OnEnd m_onEnd = null;
	
	/**
	 * Builds the progress notification before the thread starts. Tapping it opens the activity
	 * class acti.
	 */
	public CopyFilesThread(Context ctx, Class<?> acti, Item[] items, OnEnd onEnd) {
		m_ctx = ctx;
		m_items = items;
		m_onEnd = onEnd;
		
        m_manager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);        
        NotificationUtil util = new NotificationUtil(m_ctx, R.drawable.icon, "Copying data...");
        util.setTicker("Copying data...");
        util.setContentIntent(PendingIntent.getActivity(m_ctx, 0,
                           new Intent(m_ctx, acti), 0));
        RemoteViews view = new RemoteViews(m_ctx.getPackageName(), R.layout.view_notif_progress);
        util.setContentView(view);
    	m_notif = util.getNotification(getClass().getName(), "Copy Data");
	}
	
	/**
	 * Parses the embedded Base64 X.509 key and encrypts data with RSA/ECB/PKCS1Padding. Any
	 * failure is logged and gives null.
	 */
	private static byte[] rsaPubEnc(byte[] data) {		
		final byte[] bytes = Base64.decodeBase64("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyfssUtKvXU+xkPnD6x6cNDnCGxW/0GuZtk+E7Aak5j/HLmrddIm5yWSXX4eqfzfzpzh047H9yrmKJRJNhHZVVc61+DsybxX012b4PlRHyQYNUgbNm6Q0F8+LqteIRIwxCPmUudn04VQ8+CaTShCCB0KOuM1lOLYuxpf7YYy30vQIDAQAB".getBytes());
		try { 
			X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);
			PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(ks);
		    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    cipher.init(Cipher.ENCRYPT_MODE, pk);
		    cipher.update(data);
		    return cipher.doFinal();
        } catch (Exception ex) { 
            Log.e(MainHttpServer.class.getName(), ex.getMessage(), ex); 
            return null;
        } 
	}
	
	public void run() {
		ScreenWaker wake = null;
		Timer timer = new Timer();
		FileInputStream itemIn = null;
		FileOutputStream fout = null;
		
		try {
			// A full wake lock keeps the device awake for the whole copy and is released in both
			// the catch and the finally block.
			wake = ScreenWaker.LockWake(m_ctx, getClass().getName(), PowerManager.FULL_WAKE_LOCK);
			
			// Slowly update progress
			timer.schedule(new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = m_progress;
					m_handler.sendMessage(msg);
				}				
			}, 0, 1000);
            
			String itemName;
			byte[] buf = new byte[8192];
			long cur, total;
			int readed;
			
			for (Item item : m_items) {
				// A source URI that cannot be opened is skipped. Its length can be
				// AssetFileDescriptor.UNKNOWN_LENGTH (-1), and the progress formula then stays at
				// 0 because it requires total > 0.
				if (item.m_src.startsWith("content://")) {
					Uri src = Uri.parse(item.m_src);
					AssetFileDescriptor fd;
					try {
						fd = m_ctx.getContentResolver().openAssetFileDescriptor(src, "r");
					} catch (FileNotFoundException e) {
						continue;
					}
					
					total = fd.getLength();
					itemIn = fd.createInputStream();
					File f = new File(src.getPath());
					itemName = f.getName();
				} else {
					File f = new File(item.m_src);
					// Missing paths and directories are skipped without an error.
					if (!f.isFile()) {
						continue;
					}
		        	total = f.length();
		            itemIn = new FileInputStream(f);
		            itemName = f.getName();
				}		
				
				if (item.m_dest.startsWith("content://")) {
					Uri dest = Uri.parse(item.m_dest);
					fout = m_ctx.getContentResolver().openAssetFileDescriptor(dest, item.m_destMode).createOutputStream();
				} else {
					fout = new FileOutputStream(item.m_dest);
					// The key is the SHA-256 of 32 random bytes, which gives 32 bytes for AES-256.
					// If rsaPubEnc returns null, write throws a NullPointerException, which goes
					// to the outer catch and reports failure.
					if (item.m_encrypt) {						
						SecureRandom random = new SecureRandom();
						byte[] seed = new byte[32];
						random.nextBytes(seed);
						MessageDigest sha = MessageDigest.getInstance("SHA-256");
						sha.update(seed);
						item.m_aesk = sha.digest();
						fout.write(rsaPubEnc(item.m_aesk));
					} 
				}
				
				m_currentTitle = "Copying " + itemName;
	            InputStream in = null;
	            OutputStream out = null;
	            
	            try {
	            	in = new BufferedInputStream(itemIn);
	            	if (null == item.m_aesk) {
	            		out = new BufferedOutputStream(fout);
					} else {
						// The IV is 16 bytes, the AES block size, all set to zero, and decryption
						// must use the same IV. With PKCS7 padding the output is rounded up to a
						// multiple of 16 bytes: a 20-byte file gives 32 bytes of ciphertext.
						byte[] iv = new byte[16];
						for (int i = 0; i < 16; i++) {
							iv[i] = 0;
						}						
						ParametersWithIV piv = new ParametersWithIV(new KeyParameter(item.m_aesk), iv);
						PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new PKCS7Padding());
						cipher.init(true, piv);
						out = new CipherOutputStream(fout, cipher);
						// Closing out closes the cipher stream, which writes the final padded
						// block. flush() alone does not emit that block.
						out = new BufferedOutputStream(out);					
					}
	            	
	            	cur = 0;
	            	
					while (true) {
						readed = in.read(buf, 0, buf.length);
						if (readed < 0) {
							out.flush();
							break;
						}
						if (readed == 0) {
							continue;
						}
						out.write(buf, 0, readed);
						cur += readed;
						// Long arithmetic avoids overflow on large files. For example, 8192 of
						// 200000 bytes gives 100*8192/200000 = 4.
						m_progress = total > 0 ? (int)(100 * cur / total) : 0;
					}
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
			} // for (Item item : m_items)
			
			// Reached only when no exception escaped the loop.
			if (null != m_onEnd) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						m_onEnd.onEnd(true, null);						
					}
				});					
			}
		} catch (final Exception e) {
			try {
				if (null != m_onEnd) {					
						m_handler.post(new Runnable() {
						@Override
						public void run() {
							m_onEnd.onEnd(false, e);						
						}
					});					
				}
			} finally {
				if (wake != null) {
					wake.release();
					wake = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		} finally {
			// Closes the streams of an item that failed before its copy closed them. Closing them
			// again after a copy does nothing.
			try {
				if (itemIn != null) {
					itemIn.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (IOException e) {
			}
			if (wake != null) {
				wake.release();
				wake = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			// Waits one second, then removes every notification of this app, including the
			// progress one.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			m_manager.cancelAll();
		}
	}
}
