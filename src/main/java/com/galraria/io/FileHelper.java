/*
 * Reads and writes whole streams and files as bytes or text, copies a file, and builds or starts
 * an Android view Intent for a file path. Each path-based overload opens a file stream, delegates
 * to its stream-based twin and closes the stream in finally. The stream-based methods leave the
 * caller's stream open. The text methods convert through a charset and then go through the byte
 * methods. The Intent's MIME type is chosen from the extension that PathHelper.getFileExt returns.
 */
package com.galraria.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileHelper {
	/***
	 * 得到输入流中的字节数组
	 * @param stream	输入流
	 * @return byte[]
	 * @throws IOException
	 */
    public static byte[] ReadAllBytes( InputStream stream ) throws IOException 
    {
		// The wrapper is never closed, so the caller keeps ownership of stream.
		BufferedInputStream buinS = new BufferedInputStream(stream);
		byte[] allBytes = new byte[0];
		// Each pass reads up to what available() reports, or up to 8192 bytes where that is more,
		// since a stream may report 0 before all its data has arrived. The loop ends at -1.
		while (true) {
			byte[] tmp = new byte[Math.max(buinS.available(), 8192)];
			int iLen = buinS.read(tmp, 0, tmp.length);
			if (iLen > 0) {
				// Each chunk reallocates the array and copies everything read so far.
				byte[] bytes = new byte[allBytes.length + iLen];
				// For a 20000-byte stream read as 8192, 8192 and 3616 bytes, the array grows to
				// 8192, then 16384, then 20000.
				System.arraycopy(allBytes, 0, bytes, 0, allBytes.length);
				System.arraycopy(tmp, 0, bytes, allBytes.length, iLen);
				allBytes = bytes;
			} else
				break;
		}
		return allBytes;
	}
    /**
     * 把文件中的内容读取到字节数组中
     * @param filePath	文件路径
     * @return
     * @throws IOException
     */
    public static byte[] ReadAllBytes(String filePath) throws IOException 
    {
		byte[] rstByte ;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			rstByte = ReadAllBytes(fis);
		} catch (FileNotFoundException ex) {
			// The exception is rethrown unchanged. The finally block still closes the stream, and
			// an IOException from close() would replace an exception already in flight.
			throw ex;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return rstByte;
	}

    public static String ReadAllText(InputStream stream,String charSet) throws IOException 
    {
    	byte [] bytes = ReadAllBytes(stream);
    	// A null charSet uses the platform default. An unknown name throws
    	// UnsupportedEncodingException here, while WriteAllText falls back instead.
    	if(charSet==null)
    		return new String(bytes);
    	else
    		return new String(bytes,charSet);
    }
    /**
     * 读取文件，并返回字符串
     * @param filePath
     * @param charSet
     * @return
     * @throws IOException
     */
    public static String ReadAllText(String filePath,String charSet) throws IOException 
    {
    	String rstStr;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			rstStr = ReadAllText(fis, charSet);
		} catch (FileNotFoundException ex) {
			throw ex;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return rstStr;
	}

    public static void WriteAllBytes(OutputStream stream,byte[] vals) throws IOException 
    {
    	// The flush is needed because bytes left in this buffer would be lost once the wrapper is
    	// dropped; the wrapper is not closed, so stream stays open.
    	BufferedOutputStream fos = new BufferedOutputStream(stream);
		fos.write(vals, 0, vals.length);
		fos.flush();
	}
    /**
     * 把字节数组vals写到文件中
     * @param filePath	文件路径
     * @param vals		字节数组
     * @param bAppend	是否追加到后面
     * @throws IOException
     */
	public static void WriteAllBytes(String filePath, byte[] vals,boolean bAppend) throws IOException {
		FileOutputStream fos = null;
		try {
			// bAppend true adds to the end of an existing file; false truncates it.
			fos = new FileOutputStream(filePath, bAppend);
			WriteAllBytes(fos, vals);
		} catch (FileNotFoundException ex) {
			throw ex;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	public static void WriteAllText(OutputStream stream, String vals, String charSet) 
			throws IOException {
		byte[] allBytes = null;
		try {
			// An unsupported charset falls back to the platform default encoding rather than
			// failing.
			allBytes = vals.getBytes(charSet);
		} catch (UnsupportedEncodingException e) {
			allBytes = vals.getBytes();
		}
		WriteAllBytes(stream, allBytes);
	}
	
	public static void WriteAllText(String filePath,String vals,String charSet,boolean bAppend) throws IOException 
	{
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(filePath,bAppend);
			WriteAllText(fos,vals,charSet);
		}catch(FileNotFoundException ex ){
			throw ex;
		}finally{
			if(fos!=null){
				fos.close();
			}
		}
	}
	
	public static Intent getSysOpenFileIntent(Context context, final String strPath) {
        Intent rstIntent = new Intent();
        rstIntent.setAction(Intent.ACTION_VIEW);
        // getFileExt already returns the extension in lower case with its dot, or "" when there is
        // none.
        String strExt = PathHelper.getFileExt(strPath);
        strExt = strExt.toLowerCase();

        // Extensions not listed below, and a path with no extension, keep this type.
        String type = "*/*";
        if(strExt.equals(".txt"))
        	type = "text/plain";
        else if(strExt.equals(".doc"))// 所有Word文档.doc
            type="application/msword";
        else if(strExt.equals(".xls"))//所有Excel文档
            type="application/vnd.ms-excel";
        else if(strExt.equals(".ppt"))//所有PPT
        	type="application/mspowerpoint";
        else if(strExt.equals(".zip"))//所有压缩包
        	type="application/zip";
        else if(strExt.equals(".htm")||strExt.equals(".html"))  //网页
            type = "text/html";
        else if(strExt.equals(".xml"))//xml
        	type="text/xml";
        else if(strExt.equals(".pdf"))//pdf
        	type="application/pdf";
        else if (strExt.equals(".m4a") || strExt.equals(".mp3") || strExt.equals(".mid") || strExt.equals(".xmf") || strExt.equals(".ogg") || strExt.equals(".wav"))//声频文件
            type= "audio/*";
        else if (strExt.equals(".3gp") || strExt.equals(".mp4") || strExt.equals(".rm"))  //视频文件
            type= "video/*";
        else if (strExt.equals(".jpg") || strExt.equals(".gif") || strExt.equals(".png") || strExt.equals(".jpeg") || strExt.equals(".bmp"))  //图片文件
            type= "image/*";
        else if(strExt.equals(".apk"))//android安装包
        	type="application/vnd.android.package-archive";

        rstIntent.setDataAndType(Uri.parse("file://" + strPath), type);
        return rstIntent;
    }
	//打开指定路径的文件
	public static void  sysOpenFile(Context context,String strPath) throws Exception
	{
		try{
			Intent intent = getSysOpenFileIntent(context, strPath);
			// Starting an activity from a Context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch(Exception ex){
			throw ex;
		}
	}
	//把一个文件拷贝到指定路径
	public static void copyFile(java.io.File srcFile, String newFilePath,int iMaxSize) throws IOException
	{
		if(!srcFile.exists())
			return;
		java.io.InputStream inStream = null; 
		java.io.BufferedOutputStream outPut = null;
		String srcPath = srcFile.getPath();
		// The buffer size is the smaller of the file length and iMaxSize. A 1,000,000-byte file
		// with iMaxSize 65536 is copied through a 65536-byte buffer in several passes.
		int iMax = (int)Math.min(srcFile.length(), iMaxSize);
		// Copying onto the source path itself, or to a null or empty target, returns without
		// opening anything.
		if(srcPath.equals(newFilePath)||newFilePath==null||newFilePath.length()==0)
			return;
		try
		{ 
			inStream = new BufferedInputStream(new FileInputStream(srcPath)); 
			outPut = new BufferedOutputStream(new FileOutputStream(newFilePath));
			byte[] buffer = new byte[iMax]; 
			int iLen = 0;
			// The loop ends when read returns -1 at end of file, or 0 for a zero-length buffer. An
			// empty source therefore yields an empty destination file.
			while( (iLen=inStream.read(buffer)) > 0)
			{
				outPut.write(buffer, 0, iLen);
			}
			outPut.flush();
		}
		catch (IOException ex)
		{
		    throw ex;
		}
		finally
		{
			// The input is closed first, then the output, whose close also flushes anything still
			// buffered.
			if(inStream!=null)
			{
				inStream.close();
			}
			if(outPut!=null)
			{
				outPut.close();
			}
		}
	}
}
