/*
 * Callbacks a downloader fires as it starts, advances, finishes or fails, each passing the
 * downloader itself.
 */
package com.yy.yycloud.bs2.downloader;

public interface IDownloaderEventListener {
	public void onStart(IDownloader downloader);
	public void onProcess(IDownloader downloader, float percent, long download_size, long total_size);
	public void onComplete(IDownloader downloader, String local_file);
	public void onError(IDownloader downloader, int error_code);
}
