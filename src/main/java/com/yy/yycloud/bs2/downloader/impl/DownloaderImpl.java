/*
 * Holds the state of one download and passes it between the caller, TaskCenter and its
 * DownloadTask. The control methods only set a state code or hand this object to TaskCenter. The
 * running task polls getDownloadState between chunks and writes progress, error code, message and
 * timing back through the synchronized setters. Listeners are called from handleProcess and
 * handleState. Call setDownloadInfo first, because it sets the bucket that start requires and the
 * local path the task writes to.
 */
package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.BS2Consts.RES;
import com.yy.yycloud.bs2.downloader.IDownloader;
import com.yy.yycloud.bs2.downloader.IDownloaderEventListener;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

public class DownloaderImpl implements IDownloader {

	/**
	 * A copy-on-write set lets listeners be added or removed while the notify loops run, without a
	 * lock; adding the same listener twice returns the error code.
	 */
	private Set<IDownloaderEventListener> m_downloader_listener_set;
	private DownloadTask downloadTask;
	private String m_bucket;
	private String m_file_key;
	private String m_local_file_path;
	private String m_token;
	/**
	 * Holds one of the DownloadState values, or 0 until start is called.
	 */
	private  int m_down_state;
	
	private ProgressInfo m_cur_progress;
	private String m_exception;
	/**
	 * Starts as RES.error; DownloadTask.run resets it to success at the start of every run and
	 * sets the final code at the end.
	 */
	private int m_error_code;
	
	private String m_path;
	/**
	 * The 1-based number of the attempt DownloadTask is currently on.
	 */
	private Integer m_retry_times;
	private long m_dns_time;
	private long m_request_time;
	
	public DownloaderImpl() {
		m_downloader_listener_set = new CopyOnWriteArraySet<IDownloaderEventListener>();
		m_exception = "";
		m_error_code = RES.error;
		
		// One task object serves every start and resume of this downloader, so its fields carry
		// over between runs.
		downloadTask = new DownloadTask(this);
		m_cur_progress = new ProgressInfo(0, 1);
	}
	
	@Override
	public synchronized int setDownloadInfo(String bucket, String file_key) {
		if (bucket == null || file_key == null ) { 
			return RES.e_param_error;
		}
		
		m_bucket =  bucket;
		m_file_key= file_key;

		DownloaderVerify verifyer = new DownloaderVerify();
		// The path comes from genDownloadUrlFile, and DownloadTask treats it as the temp file, so
		// it needs to end with .tmp.
		String url = verifyer.genDownloadUrlFile("://" + m_bucket + "/" + m_file_key);
		m_local_file_path = url;
		
		return RES.success;
	}

	@Override
	public synchronized String getBucket() {
		return m_bucket;
	}
	
	@Override
	public synchronized String getFileKey() {
		return m_file_key;
	}

	@Override
	public synchronized int setToken(String token) {
		if (token == null ) {
			return RES.e_param_error;
		}
		
		m_token = token;
		return RES.e_not_implement;
	}
	
	@Override
	public synchronized  String getToken() {
		return m_token;
	}
	
	@Override
	public synchronized int  start() {
		// Only the bucket is checked, since setDownloadInfo sets it together with the key.
		if (m_bucket == null) {
			return RES.e_param_error;
		}
		
		// move to downloading list and schedule and execute
		m_down_state = 1;
		return TaskCenter.getInstance().startTask(this);
	}
	
	@Override
	public  synchronized int  pause() {
		// Only records the request: a running task sees it at its next chunk and returns, keeping
		// the temp file.
		m_down_state = 2;
		return RES.success;
	}
	
	@Override
	public  synchronized int  resume() {
		// Scheduling again makes the task probe the temp file and request only the bytes that are
		// missing.
		m_down_state = 3;
		return TaskCenter.getInstance().startTask(this);
	}
	
	@Override
	public  synchronized int  stop() {

		// Like pause, this takes effect at the next chunk, where the task deletes the temp file.
		m_down_state = 4;
		return RES.success;
	}
	
	@Override
	public synchronized int deleteTempFile(){
		// Setting STOP first makes a running task quit at its next chunk; the path deleted here is
		// the temp file.
		m_down_state = 4;
		File mFile = new File(m_local_file_path);
		return mFile.delete() ? RES.success : RES.error;
	}
	
	@Override
	public synchronized  String getDownloadFile() {
		return m_local_file_path;
	}
	
	@Override
	public  int addEventListener(IDownloaderEventListener event_listener) {
		return m_downloader_listener_set.add(event_listener) ? RES.success : RES.error ;
	}
	
	@Override
	public  int removeEventListener(IDownloaderEventListener event_listener) {
		return m_downloader_listener_set.remove(event_listener) ? RES.success : RES.error;
	}
	
	public synchronized DownloadTask getDownloadTask() {
		return downloadTask;
	}
	
	public synchronized int getDownloadState() {
		return m_down_state;
	}
	
	public void handleProcess(float rate, long download_size, long total_size) {
		for(IDownloaderEventListener listener : m_downloader_listener_set) {
			listener.onProcess(this, rate, download_size, total_size);
		}
	}
	
	// state_type: 1 start, 2 complete, -1 error
	public void handleState(int state_type, int error_code) {
		for(IDownloaderEventListener listener :  m_downloader_listener_set) {
			switch(state_type) {
				case -1:
					listener.onError(this, error_code);
					break;
				case IDownloader.DownloadState.START:
					listener.onStart(this);
					break;
				case 2:
					listener.onComplete(this, m_local_file_path);
					break;
				// Any other state_type value is reported through onError with the given code.
				default:
					listener.onError(this, error_code);
					break;
			}
		}
	}
	
	public synchronized String getPath() {
		return m_path;
	}
	
	public synchronized void setPath(String path) {
		this.m_path = path;
	}

	protected synchronized void setExceptionStr(String exceptionString) {
		m_exception = exceptionString;
	}

	protected synchronized String getExceptionStr() {
		return m_exception;
	}
	
	protected synchronized void setErrorCode (int error_code) {
		m_error_code = error_code;
	}
	
	protected synchronized int getErrorCode () {
		return m_error_code;
	}
	
	// progress
	protected synchronized void setProgress(long progress, long total) {
		// Both values change under one lock, so getPercent never sees the progress from one call
		// paired with the total from another.
		m_cur_progress.setProgress(progress);
		m_cur_progress.setTotal(total);
	}

	protected synchronized long getProgress() {
		return m_cur_progress.getProgress();
	}

	protected synchronized long getTotal() {
		return m_cur_progress.getTotal();
	}

	protected synchronized float getPercent() {
		return m_cur_progress.getPercent();
	}
	
	public synchronized Integer getRetryTimes() {
		return m_retry_times;
	}

	public synchronized void setRetryTimes(Integer retry_times) {
		m_retry_times = retry_times;
	}
	
	public synchronized long getDNSTime() {
		return m_dns_time;
	}

	public synchronized void setDNSTime(long dns_time) {
		m_dns_time = dns_time;
	}
	
	public synchronized long getRequestTime() {
		return m_request_time;
	}
	
	public synchronized void setRequestTime(long request_time) {
		m_request_time = request_time;
	}
}
