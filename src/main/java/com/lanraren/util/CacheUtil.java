/*
 * Measures and empties the two folders where WebView content is cached: the html folder under
 * Constants.RESOURCE_PATH and the activity's cache directory. clearWebViewCache also deletes the
 * WebView databases, then removes both folders through the recursive deleteFile.
 */
package com.lanraren.util;

import android.app.Activity;

import com.lanraren.common.Constants;

import java.io.File;

public class CacheUtil {

	public static double sizeWebViewCache(Activity activity) {
		double size = 0;
		
		File appCacheDir = new File(Constants.RESOURCE_PATH + "html/");
		LogUtil.debug("appCacheDir path=" + appCacheDir.getAbsolutePath());
		if(appCacheDir.exists()) {
			size = FileUtil.getFileOrFilesSize(appCacheDir, 3);
		}
		
		File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath() + "/");
		LogUtil.debug("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		if(webviewCacheDir.exists()) {
			size += FileUtil.getFileOrFilesSize(webviewCacheDir, 3);
		}
		
		// The sum is formatted with FileUtil.df and parsed back, which rounds it to that pattern.
		return Double.valueOf(FileUtil.df.format(size));
	}
	
	public static void clearWebViewCache(Activity activity) {
		// An exception skips any databases still left in this block, but it is only logged and the
		// folders are still cleared.
		try {
			activity.deleteDatabase("webview.db");
			activity.deleteDatabase("webviewCache.db");
			activity.deleteDatabase("webviewCookiesChromium.db");
			activity.deleteDatabase("webviewCookiesChromiumPrivate.db");
        } catch(Exception e) {
        	LogUtil.error("删除缓存数据库异常：" + e);
        }
		
		File appCacheDir = new File(Constants.RESOURCE_PATH + "html/");
		LogUtil.debug("appCacheDir path=" + appCacheDir.getAbsolutePath());
		if(appCacheDir.exists()) {
			 deleteFile(appCacheDir);
		}
		
		File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath() + "/");
		LogUtil.debug("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());
		if(webviewCacheDir.exists()) {
			 deleteFile(webviewCacheDir);
		}
	}
	
	/**
	 * Works depth-first: children are deleted before their directory, and the directory passed in
	 * is removed too, so the cache folders themselves go as well.
	 */
	private static void deleteFile(File file) {
		LogUtil.debug("delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		} else {
			LogUtil.debug("delete file no exists " + file.getAbsolutePath());
		}
	}
}
