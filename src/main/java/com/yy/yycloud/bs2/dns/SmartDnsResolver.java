/*
 * Resolves a host name to a list of IP strings through the b_2 lookup and retries when a lookup
 * fails. Each try passes timeOut to that lookup. A failed try logs its message, sleeps for
 * retryInterval and tries again. Once every try has failed, a BS2ServiceException tagged as a
 * Service error carries the last message. The timeout and retry settings are plain fields, so set
 * them before resovle runs.
 */
package com.yy.yycloud.bs2.dns;

import com.privonix.smartdns.b_2;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmartDnsResolver implements DnsResolver {
	
	private static Logger log = Logger.getLogger(SmartDnsResolver.class);
	
	private static final int DEFAULT_TIMEOUT 	   = 5000;						// ms
	private static final int DEFAULT_RETRY_TIMES   = 5;
	private static final int DEFAULT_RETRY_INTERVAL= 1000;							// ms
	
	private int timeOut;
	private int retryTimes;
	private int retryInterval;
	
	public SmartDnsResolver() {
		this.timeOut = DEFAULT_TIMEOUT;
		this.retryTimes = DEFAULT_RETRY_TIMES;
		this.retryInterval = DEFAULT_RETRY_INTERVAL;
	}
	
	/**
	 * Throws in every case, tagging the exception with the Service error type so callers can tell
	 * it apart from client-side failures.
	 */
	private void throwException(String errmsg) {
		BS2ServiceException e = new BS2ServiceException(errmsg);
		e.setErrorType(BS2ServiceException.ErrorType.Service);
		throw e;
	}

	public void setTimeout(int millisecond) {
		this.timeOut = millisecond;
	}

	public SmartDnsResolver withTimeout(int millisecond) {
		this.timeOut = millisecond;
		return this;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public SmartDnsResolver withRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
		return this;
	}

	public void setRetryInterval(int millisecond) {
		this.retryInterval = millisecond;
	}


	public SmartDnsResolver withRetryInterval(int millisecond) {
		this.retryInterval = millisecond;
		return this;
	}
	@Override
	public List<String> resovle(String domain) throws BS2ServiceException,
			BS2ClientException {
		log.info("smart dns resolve start, host :%s , timeout :%d , retryTimes :%d , retryInterval :%d", domain, this.timeOut, this.retryTimes, this.retryInterval);
		String errmsg = "";
		int tryTimes = 0;
		// With the default of 5 that is six lookups, and the sleep follows even the last one. A
		// name that never resolves therefore costs 6 × 1000 ms of sleeping plus the time spent in
		// the lookups.
		while(tryTimes++ <= this.retryTimes) { // total is retryTimes + 1, each failed try sleeps
			b_2.a ret = b_2.a(domain, this.timeOut,0);
			if (ret.a) {
				log.info("smart dns resolve succ, host :%s ,ip addr list: %s",domain, ret.b.toString());

				// The list goes back to the caller as it is; DownloadTask's getIpList shuffles
				// this same list in place.
				List<String> iplist = ret.b;
				return iplist;
			}
			errmsg = ret.c;
			log.warn("smart dns resolve failed, host :%s, err msg %s",domain, errmsg);
			try {
				Thread.sleep(this.retryInterval);
			} catch (InterruptedException e) {
				// interrupted, throw exception
				log.warn("smart dns resolve sleep interrupted, host :%s",domain);
				// Sets the interrupt flag again before throwing, so code further up the stack can
				// still see that the thread was interrupted.
				Thread.currentThread().interrupt();
				throwException(errmsg);
			}
		}
		// all tries failed
		throwException(errmsg);
		return new ArrayList<String>();

	}

}
