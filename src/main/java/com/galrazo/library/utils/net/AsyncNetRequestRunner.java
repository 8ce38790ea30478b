/*
 * Runs HttpManager.openUrl off the caller's thread and passes the body or the BaseException to a
 * RequestListener. The request overloads start a new Thread per call, so listener callbacks run on
 * that worker thread. The requestUseAsyncTask overloads queue an AsyncTask on a shared pool, so
 * callbacks arrive from onPostExecute instead. The four-argument forms pass a null file, which
 * makes a POST form-encoded rather than multipart.
 */
package com.galrazo.library.utils.net;

import android.os.AsyncTask;

import com.galrazo.library.BaseException;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * Request the Internet by the using another threads instance of http and https.
 * You need to implement the RequestListener.
 * 
 */
public class AsyncNetRequestRunner
{
	/**
	 * Shared by every requestUseAsyncTask call, so at most five of those requests run at once and
	 * the rest wait in the pool's queue.
	 */
	private static ExecutorService REQUEST_ASYNC_TASK_EXECUTOR = Executors.newFixedThreadPool(5);

	public static void request(String url, List<? extends NameValuePair> params,
						       String httpMethod, RequestListener listener)
	{
		request(url, params, httpMethod, null, listener);
	}
	
	public static void request(final String url, final List<? extends NameValuePair> params,
							   final String httpMethod, final File file, final RequestListener listener)
	{
		(new Thread() {
			public void run(){
				try
				{
					String resp = HttpManager.openUrl(url, httpMethod, params, file);
					listener.onComplete(resp);
				}
				catch (BaseException e)
				{
					listener.onError(e);
				}
			}
		}).start();
	}
	
	public static void requestUseAsyncTask(String url, List<? extends NameValuePair> params,
			String httpMethod, RequestListener listener)
	{
		requestUseAsyncTask(url, params, httpMethod, null, listener);
	}

	public static void requestUseAsyncTask(final String url, final List<? extends NameValuePair> params,
			final String httpMethod, final File file, final RequestListener listener)
	{
		new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... objects)
			{
				try
				{
					return HttpManager.openUrl(url, httpMethod, params, file);
				}
				catch (BaseException e)
				{
					// The exception is returned as the task result so onPostExecute can tell a
					// failure apart from a response string.
					return e;
				}
			}
	
			@Override
			protected void onPostExecute(Object obj)
			{
				if (obj.getClass().equals(BaseException.class))
				{
					listener.onError((BaseException) obj);
				}
				else
				{
					listener.onComplete((String) obj);
				}
			}
		}.executeOnExecutor(REQUEST_ASYNC_TASK_EXECUTOR);
	}
}
