/*
 * Declares how a caller controls one download: which bucket and key to fetch, the token, start,
 * pause, resume and stop, the local file, and the listeners that are told about its progress.
 */
package com.yy.yycloud.bs2.downloader;

public interface IDownloader {
	/**
	 * DownloaderImpl stores these values as its state, and the running task reads them between
	 * chunks to decide whether to pause or stop.
	 */
	public static interface DownloadState {
		static final int START  = 1;
		static final int PAUSE  = 2;
		static final int RESUME = 3;
		static final int STOP   = 4;
	};

	public int  setDownloadInfo(String bucket, String file_key);
	public String getBucket();
	public String getFileKey();
	
	public int  setToken(String token);
	public String getToken();
	
	public int  start();
	public int  pause();
	public int  resume();
	public int  stop();
	public int deleteTempFile();
	
	public String getDownloadFile();
	
	public int addEventListener(IDownloaderEventListener event_listener);
	public int removeEventListener(IDownloaderEventListener event_listener);
}
