/*
 * Blocking wrappers over HttpManager.openUrl that run on the calling thread and throw
 * BaseException directly. The HttpClient[] form reuses or fills slot 0 and never sends a file.
 */
package com.galrazo.library.utils.net;

import com.galrazo.library.BaseException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;

/**
 * Request the Internet over http and https on the calling thread.
 *
 */
public class NetRequestRunner
{
	public static String request(String url, List<? extends NameValuePair> params,
								 String httpMethod) throws BaseException
	{
		return HttpManager.openUrl(url, httpMethod, params);
	}

	public static String request(HttpClient[] httpClients, String url, List<? extends NameValuePair> params,
								 String httpMethod) throws BaseException
	{
		return HttpManager.openUrl(httpClients, url, httpMethod, params, null);
	}
}
