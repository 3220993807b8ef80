/*
 * Builds storage directory paths and splits file paths into directory, name and extension. It also
 * creates directories and deletes file trees. The directory getters check the external storage
 * state and end their result with '/'. The name helpers treat the last '/' as the directory
 * boundary and the last '.' as the extension boundary.
 */
package com.galraria.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 提供与路径文件有关操作的类
 * 
 *
 */
public class PathHelper {
	/***
	 * 获得应用程序存储目录，如果没有可读写的存储参数，就返回第一个可访问的存储卡的目录
	 * @param context	应用程序上下文
	 * @param cDir	在存储卡中存储数据的目录
	 * @param bCanWrite	返回存储卡目录时，是否需要写权限
	 * @return
	 */
	public static String getAppSaveDir(Context context,String cDir,boolean bCanWrite) {
    	String strResult = null;
    	String status = Environment.getExternalStorageState();
    	// Writable storage needs MEDIA_MOUNTED; when bCanWrite is false, a read-only mount is
    	// accepted too.
    	if(Environment.MEDIA_MOUNTED.equals(status) || (!bCanWrite&&Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) )
    	{
			strResult = Environment.getExternalStorageDirectory().getPath();//存储卡路径
			if(cDir!=null&&cDir.length() >0)
			{
				// cDir is appended with no separator, so a cDir of "/app" yields the storage root
				// followed by "/app". The result of mkdirs is ignored.
				strResult += cDir;
				File file = new File(strResult);
				file.mkdirs();
			}
			String tail = strResult.substring(strResult.length()-1);
			if(!tail.equals("/"))
				strResult+="/";
    	}
		if(strResult==null)
			strResult = context.getFilesDir().getPath() + "/";//系统默认路径
		return strResult;
    }
	/***
	 * 获得第一个可读写存储卡，如果没有就返回空
	 * @param bCanWrite 是否需要写的权限
	 * @return
	 */
	public static String getFirstExternDir(boolean bCanWrite)
	{
		String strResult = null;
		String status = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(status) || (!bCanWrite&&Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) )
    	{
			strResult = Environment.getExternalStorageDirectory().getPath();//存储卡路径
			String tail = strResult.substring(strResult.length()-1);
			if(!tail.equals("/"))
				strResult+="/";
    	}
    	// Null when no storage in the required state is mounted.
    	return strResult;
	}
	/**
	 * 取得文件的扩展名，包含"."
	 * @param fileName 文件名
	 * @return
	 */
	public  static String getFileExt(String fileName)
	{
		if ( fileName == null )
			return "";
		// Only the last dot counts: "a.tar.GZ" gives ".gz", and a name with no dot gives "".
		int index = fileName.lastIndexOf('.');
		return index != -1 ? fileName.substring( index ).toLowerCase() : "";
	}
	/**
	 * 取得Path中的文件名，目录"/"起始处为分割点
	 * @param path 文件路径
	 * @return
	 */
	public static String getFileName(String path)
	{
		if ( path == null )
			return "";
		// "/a/b.txt" gives "b.txt". A path with no '/' or one ending in '/' gives "".
		int index = path.lastIndexOf('/')+1;
		return (index-1 != -1 && index < path.length()) ? path.substring(index) : "";
	}
	/**
	 * 取得文件名，文件名正常，"/"以后，"."以前
	 * 若：/mnt/sdcard/test.txt，只返回test,.txt是扩展名
	 * @param path 文件路径
	 * @return
	 */
	public static String getFileNameWithoutExt(String path){
		if ( path == null )
			return "";
		int index = path.lastIndexOf('/')+1;
		int eIndex = path.lastIndexOf('.');
		// "/mnt/sdcard/test.txt" has index 12 and eIndex 16, giving "test". A dot that only
		// appears in the directory part, or a path with no '/', gives "".
		return (index-1 != -1 && eIndex != -1 && eIndex > index) ? path.substring(index,eIndex) : "";
	}
	
	/**
	 * 取得一个文件的目录
	 * @param path 文件路径
	 * @return
	 */
	public static String getDir(String path)
	{
		// "/a/b.txt" gives "/a/"; a path with no '/' gives "".
		int eIndex = path.lastIndexOf('/');
		if(eIndex < 0)
			return "";
		path = path.substring(0, eIndex);
		path += '/';
		return path;
	}
	
	public static boolean createDirectory(String path) {
		File newPath = new File(path);
		if (newPath.exists()) {
			return true;
		} else {
			// An existing path returns true even when it is a file rather than a directory.
			return newPath.mkdirs();
		}
	}
	
	public static boolean deleteFileOrDirectory(java.io.File path) {
		boolean result = true;
		if (!path.exists())
			return result;
		if (!path.isDirectory()) {
			result = path.delete();
		} else {
			// Children are deleted depth-first before the directory itself. The first failure
			// returns false and leaves the rest in place.
			File[] files = path.listFiles();
			for (java.io.File file : files) {
				if (!deleteFileOrDirectory(file)) {
					return false;
				}
			}
			result = path.delete();
		}
		return result;
	}
}
