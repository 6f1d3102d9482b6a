/*
 * Downloads one object from a bucket's download host into a temporary file, resumes from whatever
 * is already on disk, and checks the result by SHA-1 against the ETag. run makes up to three
 * attempts. Each attempt goes through executeDownloadTask, which probes an existing temp file with
 * HEAD, sends a ranged GET and streams the body in readBodyToFile. After a retryable failure, run
 * resolves the host and sends the next request to another IP, while the Host header keeps the
 * domain name. Results go into the shared DownloaderImpl, and state changes go to TaskCenter as 1
 * start, 2 complete, 3 progress and -1 error.
 */
package com.yy.yycloud.bs2.downloader.impl;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Consts.RES;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.downloader.IDownloader;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DownloadTask implements Runnable {
	public static final String TMP_SURFIX = ".tmp";
	
	
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000;// ms
	private static final int DEFAULT_READ_TIMEOUT = 120000;// ms
	private static final int DEFAULT_WRITE_TIMEOUT = 120000;// ms
	
	private static final int MAX_TRY_TIMES        = 3;
	private static final int DEFAULT_RETRY_TIMES = 2;
	private static final int DEFAULT_RETRY_INTERVAL = 2000;
	private static final long MAX_SIZE_PER_REQUEST = 16 * 1024 * 1024; // 16M

	private static final String GET_METHOD = "GET";
	private static final String POST_METHOD = "POST";
	private static final String PUT_METHOD = "PUT";
	private static final String DELETE_METHOD = "DELETE";
	
	private static final String CONTENT_LENGTH = "Content-Length";
	private static final String CONTENT_RANGE  = "Content-Range";

	private static final String ERRCODE_HEADER = "error-code";
	private static final String CONTENTTYPE_HEADER = "Content-Type";
	private static final String AUTH_HEADER		= "Authorization";
	private static final String BS2FILENAME_HEADER = "x-bs2-filename";
	private static final String HOST_HEADER		= "Host";
	private static final String RANGE_HEADER		= "Range";
	private static final String ETAG_HEADER		= "ETag";

	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	private static final int DEFAULT_BUFFER_SIZE            = 8192;
	
	private static final String BS2_DOMAIN        = ".bs2.storage.example";
	private static final String BS2_UPLOAD_DOMAIN = ".bs2ul.storage.example";
	private static final String BS2_DOWNLOAD_DOMAIN = ".bs2dl.storage.example";

	
	
	/**
	 * The downloader this task serves: it supplies the bucket, key, token and temp path, and
	 * receives progress, error codes, messages and timing.
	 */
	private DownloaderImpl m_down_loader;
	/**
	 * Read and written only through synchronized methods, so other threads see which thread is
	 * running this task.
	 */
	private Thread m_thread;

	
	

	private String  downloadFile = "";
	private String  downloadTmpFile = "";
	/**
	 * Shared by executeDownloadTask and readBodyToFile; it is opened once per attempt and closed
	 * in the finally blocks of both methods.
	 */
	private RandomAccessFile mRandomAccessFile;
	private OkHttpClient client;

	/**
	 * One client per task, allowing 30 s to connect and 120 s for each read or write.
	 */
	public DownloadTask(DownloaderImpl down_loader) {
		client = new OkHttpClient();
		client.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		client.setReadTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
		m_down_loader = down_loader;
	}

	public synchronized Thread getThread() {
		return m_thread;
	}

	public synchronized void setThread(Thread thread) {
		m_thread = thread;
	}

	/**
	 * Records the running thread, clears the error code and reports the start before any network
	 * work begins.
	 */
	@Override
	public void run() {
		setThread(Thread.currentThread());
		m_down_loader.setErrorCode(RES.success);
		TaskCenter.getInstance().handleState(IDownloader.DownloadState.START, m_down_loader);
		
		int  res = RES.error;
	
		// The temp path must end with .tmp, because the final name is that path minus its last
		// four characters: "x/f.bin.tmp" gives "x/f.bin". A path shorter than four characters
		// makes substring throw.
		downloadTmpFile = m_down_loader.getDownloadFile();
		downloadFile = downloadTmpFile.substring(0, 
				downloadTmpFile.length() - TMP_SURFIX.length());
		
		String host = m_down_loader.getBucket() + BS2_DOWNLOAD_DOMAIN; 
		
		// One resolver serves all attempts; each call to it can make up to six lookups with
		// one-second sleeps before it gives up.
		SmartDnsResolver dnsResolver = new SmartDnsResolver();
		List<String> iplist = new ArrayList<String>();

		long requestStartTime = System.currentTimeMillis();
		
		for(int tryTimes=0; tryTimes<MAX_TRY_TIMES; tryTimes++) {
			//设置尝试次数
			m_down_loader.setRetryTimes(tryTimes+1);
			
 			// host starts as the domain, and after a failure getAddr may replace it with an IP, so
 			// only the URL changes between attempts.
 			String path = String.format("http://%s/%s", host, m_down_loader.getFileKey());
 			m_down_loader.setPath(path);
 			res = executeDownloadTask(path, m_down_loader.getBucket() + BS2_DOWNLOAD_DOMAIN, m_down_loader.getToken());

			// These codes end the loop because another request would not change them: success, no
			// disk space, a rejected token, or a pause or stop by the user. Every other result,
			// such as a 404, a server error or a timeout, leads to a DNS lookup and another try.
			if (res == RES.success || res == RES.e_not_enough_disk_space || res == RES.e_token_is_invalid ||
					res == RES.e_down_stop || res == RES.e_down_pause) {
				break;
			} else {
				try {
					long dnsStartTime = System.currentTimeMillis();
					iplist = getIpList(m_down_loader.getBucket() + BS2_DOWNLOAD_DOMAIN, dnsResolver);
					m_down_loader.setDNSTime(System.currentTimeMillis() - dnsStartTime);
				}catch (BS2ClientException e) {
					// On a failed lookup the previous iplist is kept, which is empty in the first
					// round, so getAddr falls back to the domain or the last list. The DNS error
					// code is the final result only if this was the last attempt.
					m_down_loader.setExceptionStr(e.getMessage());
					res = RES.e_dns_resolve_error;
				}
				host = getAddr(m_down_loader.getBucket() + BS2_DOWNLOAD_DOMAIN, iplist, host);
			}
		}
		
		m_down_loader.setErrorCode(res);
		m_down_loader.setRequestTime(System.currentTimeMillis() - requestStartTime);
		
		// state 2: complete, -1: error
		if (res == RES.success) {
			TaskCenter.getInstance().handleState(2, m_down_loader);
		} else {
			TaskCenter.getInstance().handleState(-1, m_down_loader);
			// Failures are reported with their code and the last message stored on the downloader.
			DownloaderReport.reportState(m_down_loader, String.valueOf(res), m_down_loader.getExceptionStr());
		}
	}
	
	/**
	 * Asks the resolver for the IPs of the given name and shuffles them in place. A null or empty
	 * answer and any other exception become BS2ClientException. That type is unchecked, since the
	 * method throws it without declaring it, so run only needs to catch that one type.
	 */
	private List<String> getIpList(String bucket, DnsResolver custom_resolver) {
		List<String> iplist = null;
		try {
				iplist = custom_resolver.resovle(bucket);
			
			if (iplist == null || iplist.size() == 0) {
				throw new BS2ClientException("iplist from dns resolver is empty, check implemention");
			}
			
			Collections.shuffle(iplist);
			return iplist;
		} catch (BS2ClientException e) {
			// bs2 client exception, rethrow
			throw e;
		}
		catch (Exception e) {
			throw new BS2ClientException(e.toString(), e);
		}
		
	}
	
	/**
	 * Picks the next address after mhost. With the list [a, b, c], b gives c, and c wraps to a. A
	 * value not in the list, such as the domain itself, has index -1, and -1 + 1 = 0 gives a. The
	 * list is reshuffled on every lookup, so "next" follows the new order.
	 */
	private String  getAddr(String host,List<String> iplist,String mhost) {
		String curhost;
		int index = 0;
		// With no IPs the domain name is used unchanged.
		if(iplist == null || iplist.isEmpty()) {
			curhost = host;
		}else if(iplist.size() == 1) { //这里如果只有一个ip的情况，要不要使用域名代替
			curhost = iplist.get(0);
		}else {
			index = iplist.indexOf(mhost);
			index = index + 1 >= iplist.size() ? 0:index+1;  
			curhost = iplist.get(index); 
		}
		return curhost;
	}
	
	//return error_code
	public int executeDownloadTask(String uri, String host,String token) {
		// Makes one attempt and returns a RES code. If a temp file exists, it is probed first and
		// the GET asks for the rest of the object. Otherwise the file is created and the GET asks
		// from byte 0. The Host header carries the bucket's domain because the URL may hold an IP.
		int res = 0;
		try {
			Request.Builder h_url_request_builder = new Request.Builder();
			h_url_request_builder.get();

			File downTempFile = new File(downloadTmpFile);
			// A 1000-byte temp file of a 5000-byte object gets Range bytes=1000-, while a complete
			// file that verifies returns success without any GET.
			if (downTempFile.exists()) {
				Object[] obs = getExsistFileRange(downTempFile, downTempFile.length(), uri,token,host);
				boolean isFinish = (boolean) obs[0];
				if (isFinish) return RES.success; //如果下载完成
				h_url_request_builder.header(RANGE_HEADER, "bytes=" + (long) obs[1] + "-");
			} else {
				h_url_request_builder.header(RANGE_HEADER, "bytes=0-");
				downTempFile.createNewFile();
			}
			// In "rwd" mode each write to the file's content goes synchronously to the storage
			// device, so bytes already written count toward the next resume.
			mRandomAccessFile = new RandomAccessFile(downTempFile, "rwd");

			Request h_url_request = h_url_request_builder
					.url(uri)
					.header(AUTH_HEADER, token)
					.header(HOST_HEADER, host)
					.build();

			Response response = client.newCall(h_url_request).execute();

			if (response.isSuccessful()) {
				// getCurSize gives the offset where this response's bytes begin and the full
				// object size, and writing starts at that offset.
				Object[] obs = getCurSize(response);
				long total_length = (long) obs[1];
				long cur_padding = (long) obs[0];
				if (response.body() != null) {
					res = readBodyToFile(response, total_length, cur_padding);
				} else {
					m_down_loader.setExceptionStr("Response Entity Empty:" + response.code());
					res = RES.e_http_server_error;
				}
			} else {
				if (response.body() != null) {
					response.body().close();
				}
				// A 403 maps to the invalid-token code, which stops run from retrying; a 404 and
				// any other status are retried.
				if (response.code() == 404) {// 	key not exist
					m_down_loader.setExceptionStr("HttpResCode:" + response.code());
					res = RES.e_server_not_have_file;
				} else if (response.code() == 403) {
					m_down_loader.setExceptionStr("HttpResCode:" + response.code());
					res = RES.e_token_is_invalid;
				} else {
					int httpRespCode = response.code();
					m_down_loader.setExceptionStr("HttpResCode:" + httpRespCode);
					res = RES.e_http_server_error;
				}

			}

		} catch (NumberFormatException nu) {
			// Long.parseLong throws this when Content-Length or a Content-Range number is missing
			// or not numeric, for example a response without Content-Length, and this counts as a
			// server error.
			m_down_loader.setExceptionStr(Utility.getStackTrace(nu));
			res = RES.e_http_server_error;
		} catch (ProtocolException e) {
			// ProtocolException extends IOException, so this clause has to come before the
			// IOException clause to keep its own mapping.
			m_down_loader.setExceptionStr(Utility.getStackTrace(e));
			res = RES.e_http_server_error;
		} catch (IOException e) {
			//先按这么写着，但是可用貌似一个或多个poll没有连接上，或者超时(比如Throttle request or timeout)，应尝试换至另外的服务器节点再次请求
			m_down_loader.setExceptionStr(Utility.getStackTrace(e));
			// Other I/O failures, including connect and read timeouts during the request, map to
			// the timeout code, and run then retries on another address.
			res = RES.e_request_time_out;
		} catch (Exception ex) {
			// Anything else, such as a NullPointerException when the ETag header is missing, ends
			// as the generic error code.
			m_down_loader.setExceptionStr(Utility.getStackTrace(ex));
			res = RES.error;
		} finally {
			try {
				// Closing again does no harm when readBodyToFile has already closed the file.
				if (mRandomAccessFile != null) {
					mRandomAccessFile.close();
				}
			} catch (IOException dd) {
			}
		}
		return res;
	}

	/**
	 * Returns {finished, offset}. A HEAD request with Range bytes=0- reports the full size in
	 * Content-Length, which is compared with the local length. If they are equal, the file's SHA-1
	 * is checked against the ETag. If the remote size is smaller, the local file is invalid. If it
	 * is larger, the download resumes from the local length. An invalid local file is replaced by
	 * an empty one and the offset drops to 0.
	 */
	private Object[] getExsistFileRange(File downTmpFile, long downTmpFileLen,
			String uri, String token, String host) throws IOException {

		long curSize = downTmpFileLen;
		Request.Builder request_builder = new Request.Builder();
		request_builder.head();
		Request request = request_builder
				.url(uri)
				.header(AUTH_HEADER, token)
				.header(HOST_HEADER, host)
				.header(RANGE_HEADER, "bytes=0-")
				.build();

		Response response = client.newCall(request).execute();

		long fileSize =  Long.parseLong(response.headers().get(CONTENT_LENGTH));
		if(fileSize == curSize){//当Range和文件长度一致时，Content-Range为空，没法得到文件长度，就利用Content-Length
			String etag = response.headers().get(ETAG_HEADER);
			// Drops the first and last characters, which are the quotes around the ETag value; a
			// missing ETag makes this throw.
			String sha1 = etag.substring(1, etag.length() - 1);
			if(new DownloaderVerify().verifySha1(downloadTmpFile, sha1) == RES.success)
				return new Object[]{true,curSize};
			else{//无效文件重新下载
				downTmpFile.delete();
				downTmpFile.createNewFile();
				curSize = 0;
				m_down_loader.setExceptionStr("GET All Length Content,But Verify Invalid!");
			}
		}else if(fileSize < curSize){//文件无效
			downTmpFile.delete();
			downTmpFile.createNewFile();
			curSize = 0;
		}
		return new Object[]{false,curSize};

	}

	/**
	 * Returns {start, total}. Without Content-Range the body counts as the whole object, starting
	 * at 0 with Content-Length as the size. For "bytes 1000-4999/5000", the part after the space
	 * splits on "-" into "1000" and "4999/5000". The end offset 4999 plus 1 gives a total of 5000,
	 * and start is 1000.
	 */
	protected Object[] getCurSize(Response response) {
		long ret = 0;
		long total = Long.parseLong(response.headers().get(CONTENT_LENGTH));

		String str = response.headers().get(CONTENT_RANGE);

		if(str !=null){
			String[] strings = str.split(" ");

			if (strings.length > 1) {
				if (strings[1].contains("-")) {
					String[] substr = strings[1].split("-");
					String start = substr[0];
					String end = substr[1];
					if (end != null && end.contains("/")) {
						total = Long.parseLong(end.split("/")[0]);
						total = total + 1;// end offset is inclusive
					}
					ret = Long.parseLong(start);
				}
			}
		}
		return new Object[] { ret, total };
	}

	/**
	 * Streams the body into the temp file starting at cur_pos, checks the downloader state between
	 * chunks, and verifies the SHA-1 of the whole file at the end; it returns a RES code.
	 */
	protected int readBodyToFile(Response response, long total, long cur_pos) {
	
		long received = 0;
		ResponseBody body =  response.body();
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		received = cur_pos;
		
		DownloaderVerify verify = new DownloaderVerify();
		
		int bytes = 0;
		InputStream inputStream = null;
		try {
			
			String etag = response.headers().get(ETAG_HEADER);
			String sha1 = etag.substring(1, etag.length() - 1);

			// The bytes still to come, total minus received, must be below the value from
			// getRomFeeBlockSize, or nothing is written.
			if ((total - received) >= verify.getRomFeeBlockSize()) {
				m_down_loader.setExceptionStr("Not Enough Disk Space!");
				return RES.e_not_enough_disk_space;
			}
			
			inputStream = body.byteStream();
			if (inputStream == null) {
				throw new IOException();
			}
			
			// Seeking to the start offset makes a resumed body land right after the bytes already
			// on disk.
			mRandomAccessFile.seek(received); 
			m_down_loader.setProgress(received, total);
			float lastPercent = m_down_loader.getPercent();

			while ((bytes = inputStream.read(buffer)) != -1) {
				int download_state = m_down_loader.getDownloadState(); 
				// A pause leaves the temp file in place so a later resume can continue from its
				// length, while a stop closes the file and deletes it.
				if (download_state == IDownloader.DownloadState.PAUSE) {
					m_down_loader.setExceptionStr("Downloaded Pause!");
					return RES.e_down_pause;
				} else if (download_state == IDownloader.DownloadState.STOP) {
					mRandomAccessFile.close();
					this.removeTask();
					m_down_loader.setExceptionStr("Downloaded Pause!");
					return RES.e_down_stop;
				}
				
				mRandomAccessFile.write(buffer, 0, bytes);
				received += bytes;
				m_down_loader.setProgress(received, total);
				float nowPercent = m_down_loader.getPercent();
				// A progress event goes out only when the percent has grown by more than 0.0001
				// since the last one, not once per 8192-byte chunk.
				if(nowPercent - lastPercent > 0.0001){
				    lastPercent = nowPercent;
					// state 3: progress
					TaskCenter.getInstance().handleState(3, m_down_loader);
				}
			}
			// The hash covers the whole temp file, including bytes written in earlier attempts.
			int res = verify.verifySha1(downloadTmpFile, sha1);
			if (res != RES.success) {
				m_down_loader.setExceptionStr("Downloaded File Verify Invalid!");
			}
			return res;

		} catch (IOException e) {
			// I/O failures while streaming, including read timeouts mid-body, map to
			// e_http_server_error, which run retries.
			m_down_loader.setExceptionStr(Utility.getStackTrace(e));
			return RES.e_http_server_error;
		} finally {
			try {
				body.close();
				mRandomAccessFile.close();
			} catch (IOException dd) {
			}
		}

	}

	/**
	 * Deletes the temp file so the stopped download starts from byte 0 next time.
	 */
	private int removeTask() {
		File file = new File(downloadTmpFile);
		file.delete();
		return RES.success;
	}

}
