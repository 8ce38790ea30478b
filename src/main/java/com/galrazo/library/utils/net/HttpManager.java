/*
 * Builds Apache HttpClient instances and sends GET, POST or DELETE requests, returning the body as
 * a string, the raw entity, or, for chunked uploads, a Bundle with the server checksum. Each
 * request path escapes the URL with encodeUri, gets a client from createHttpClient (scheme, port
 * and timeouts come from the URL), and reads the body through readHttpResponse. Failures surface
 * as BaseException: an unaccepted status carries its code and body, I/O errors are passed on
 * inside one, and IllegalArgumentException becomes code 405. The HttpClient[] overloads keep a
 * reusable client in slot 0.
 */
package com.galrazo.library.utils.net;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrazo.library.BaseException;
import com.galrazo.library.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * Use to open a http or https connection, it always used on Android.
 * 
 */
public class HttpManager
{
	/**
	 * Indicate the method what is Get.
	 */
	public static final String HTTPMETHOD_GET = "GET";

	/**
	 * Prefixes that createHttpClient matches to choose plain or SSL sockets; any other prefix
	 * leaves the URL content empty and makes it throw 405.
	 */
	public static final String HTTPHEAD = "http://";
	public static final String HTTPSHEAD = "https://";

	/**
	 * analysisUrl treats anything starting with this as a network URL, so both the http and https
	 * prefixes match it.
	 */
	private static final String NET_URL_START = "http";
	public static final int NET_URL = 0;
	public static final int NATIVE_URL = 1;
	public static final int ILLEGAL_URL = -1;

	/**
	 * Indicate the method what is Post.
	 */
	public static final String HTTPMETHOD_POST = "POST";

	/**
	 * Chunk size for openUrlUploadFile: one call sends at most 32768 bytes of the file.
	 */
	private static final int BLOCK_SIZE = 32768;
	/**
	 * 32768 << 5 = 1048576 bytes.
	 */
	private static final int CACHE_SIZE = BLOCK_SIZE<<5; // Maximum 1M size.
	/**
	 * Also serves as a marker: createHttpClient compares timeOut with this value to choose the
	 * split 10 s connect / 60 s socket timeouts.
	 */
	private static final int defalut = 10000; // 10s
	/**
	 * Characters Uri.encode leaves untouched besides letters, digits and its own unreserved set,
	 * so the separators of a full URL and existing %-escapes survive encoding; a space still
	 * becomes %20.
	 */
	protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	
	// The timeout util to connect and get or get from connection.
	private static final int SET_SOCKET_TIMEOUT = 60000; // 1min
	private static final int SET_CONNECTION_TIMEOUT = defalut; // 10s
	
	public static String encodeUri(String url)
	{
		return Uri.encode(url, ALLOWED_URI_CHARS);
	}
	
	/**
	 * It sends the url to network, and gets the contents of connection.
	 * @return the contents of connection string modle.
	 * @THROWS the connection time out and other exceptions.
	 */
	public static String openUrl(String url, String method, List<? extends NameValuePair> params) throws BaseException
	{
		return openUrl(url, method, params, null);
	}
	
	/**
	 * It sends the url to network, and gets the contents of connection.
	 * @return the contents of connection string modle.
	 * @THROWS the connection time out and other exceptions.
	 */
	public static String openUrl(String oriUrl, String method, List<? extends NameValuePair> params, File file)
			throws BaseException
	{
		String result = null;
		// A null URL is rejected before the try block, so this BaseException is thrown as is
		// rather than passed through the catch clauses.
		if (oriUrl == null)
		{
			throw new BaseException();
		}
		String url = encodeUri(oriUrl);
		try
		{
			HttpClient httpClient = createHttpClient(defalut, url);
			HttpUriRequest request = null;
			// method is compared with equals, so it must be non-null and match exactly, e.g. "GET"
			// rather than "get"; the HTTPMETHOD_ constants and HttpDelete.METHOD_NAME give the
			// accepted strings.
			if (method.equals(HTTPMETHOD_GET))
			{
				request = new HttpGet(url);
			}
			else if (method.equals(HTTPMETHOD_POST))
			{
				HttpPost post = new HttpPost(url);
				if (file != null) // upload file to server
				{
					// With a file the body is multipart: each non-null param becomes a text part
					// under its own name, and the file is added last under the part name "file".
					MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (params != null)
					{
						for (NameValuePair nameValuePair : params)
					    {
					    	if (nameValuePair != null)
							{
								mulentity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
							}
					    }
					}
	
				    FileBody filebody = new FileBody(file);
				    mulentity.addPart("file", filebody);
				    post.setEntity(mulentity);
				}
				else if (params != null)
				{
					// Without a file, params are form-encoded in UTF-8. A POST without params
					// goes out without a body.
					HttpEntity entity = new UrlEncodedFormEntity((List<? extends NameValuePair>) params, HTTP.UTF_8); 
					post.setEntity(entity);
				}
				request = post;
			}
			else if (method.equals(HttpDelete.METHOD_NAME))
			{
				request = new HttpDelete(url);
			}
			// else other methods and unsafe methods are not yet to be defined.

			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			// Any status other than 200, even another 2xx, counts as failure; the body is still
			// read so the server's error text goes into the exception with the code.
			if (statusCode != HttpStatus.SC_OK) // 200
			{
				result = readHttpResponse(response);
				throw new BaseException(statusCode, result);
			}
			result = readHttpResponse(response);
		}
		catch (BaseException e)
		{
			// The BaseException thrown for a bad status lands here too, so callers receive a new
			// BaseException built from it rather than the one thrown above.
			throw new BaseException(e);
		} catch (IOException e) {
			throw new BaseException(e);
		} catch (IllegalArgumentException e) { // encoded url error
			// An IllegalArgumentException, for example from a URL the request classes cannot
			// parse, is reported as code 405.
			throw new BaseException(405);
		}
		return result;
	}

	/**
	 * It sends the url to network, and gets the contents of connection.
	 * @return the contents of connection string modle.
	 * @THROWS the connection time out and other exceptions.
	 */
	public static String openUrl(HttpClient[] httpClients, String oriUrl, String method, List<? extends NameValuePair> params, File file)
			throws BaseException
	{
		String result = null;
		String url = encodeUri(oriUrl);
		try
		{
			// Reuse the first client if given, otherwise create one and hand it back.
			HttpClient httpClient;
			// Slot 0 is both input and output: a one-element array holding null gets the new
			// client stored there, and passing the same array again reuses that client and its
			// connection manager. A null or empty array means a fresh client per call.
			if (httpClients != null && httpClients.length > 0 && httpClients[0] != null)
			{
				httpClient = httpClients[0];
			}
			else
			{
				httpClient = createHttpClient(defalut, url);
				if (httpClients != null && httpClients.length > 0)
				{
					httpClients[0] = httpClient;
				}
			}
			HttpUriRequest request = null;
			if (method.equals(HTTPMETHOD_GET))
			{
				request = new HttpGet(url);
			}
			else if (method.equals(HTTPMETHOD_POST))
			{
				HttpPost post = new HttpPost(url);
				if (file != null) // upload file to server
				{
					MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					if (params != null)
					{
						for (NameValuePair nameValuePair : params)
						{
							if (nameValuePair != null)
							{
								mulentity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
							}
						}
					}
					
					FileBody filebody = new FileBody(file);
					mulentity.addPart("file", filebody);
					post.setEntity(mulentity);
				}
				else if (params != null)
				{
					HttpEntity entity = new UrlEncodedFormEntity((List<? extends NameValuePair>) params, HTTP.UTF_8); 
					post.setEntity(entity);
				}
				request = post;
			}
			else if (method.equals(HttpDelete.METHOD_NAME))
			{
				request = new HttpDelete(url);
			}
			// else other methods and unsafe methods are not yet to be defined.
			
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode != HttpStatus.SC_OK) // 200
			{
				result = readHttpResponse(response);
				throw new BaseException(statusCode, result);
			}
			result = readHttpResponse(response);
		}
		catch (BaseException e)
		{
			throw new BaseException(e);
		} catch (IOException e) {
			throw new BaseException(e);
		} catch (IllegalArgumentException e) { // encoded url error
			throw new BaseException(405);
		}
		return result;
	}

	/**
	 * For jpg, gif, or it is the stream file.
	 * 
	 * @param oriUrl
	 * @return the response entity
	 * @throws BaseException
	 */
	public static HttpEntity openUrl(String oriUrl) throws BaseException
	{
		String url = encodeUri(oriUrl);
		try
		{
			HttpClient httpClient = createHttpClient(defalut, url);
			HttpUriRequest request = new HttpGet(url);
			HttpResponse response = httpClient.execute(request);
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode != HttpStatus.SC_OK) // 200
			{
				throw new BaseException(statusCode);
			}
			// The entity is returned unread, so the caller owns its content stream and must
			// consume it; a non-200 status throws with the code only, without the body.
			return response.getEntity();
		} 
		catch (BaseException e)
		{
			throw new BaseException(e);
		}
		catch (IOException e) {
			throw new BaseException(e);
		} catch (IllegalArgumentException e) { // encoded url error
			throw new BaseException(405);
		}
	}

	public static Bundle openUrlUploadFile(String oriUrl,
			String file, String sessionId, String checkSum, int progress) throws BaseException
	{
		String result =  "";
		// A null or empty path fails with code 404 before any connection is made.
		if (file == null || TextUtils.isEmpty(file))
		{
			throw new BaseException(404);
		}
		String url = encodeUri(oriUrl);
		try
		{
			HttpClient httpClient = createHttpClient(defalut, url);
			HttpPost post = new HttpPost(url);
			HttpUriRequest request = post;
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The headers are set on post and one block of the file is written into bos, which is
			// then sent as a byte array entity, so the whole chunk sits in memory.
			fileContentToUpload(post, bos, file, progress, sessionId, checkSum);
			
			byte[] data = bos.toByteArray();
			bos.close();
			
			ByteArrayEntity formEntity = new ByteArrayEntity(data);
			
			post.setEntity(formEntity);
			HttpResponse response = httpClient.execute(request);
			String lastCheckSum = null;
			// X-Checksum is read before the status check; here it stays null if the server omits
			// it, whereas openUrlUploadFile2 returns "" in that case.
			Header header = response.getFirstHeader("X-Checksum");
			if (header != null)
			{
				lastCheckSum = header.getValue();
			}
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			// Uploads accept 201 as well as 200; anything else throws with the code and body.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) // 200 or 201
			{
				result = readHttpResponse(response);
				throw new BaseException(statusCode, result);
			}
			result = readHttpResponse(response);
			// Result keys are "checkSum", "statusCode" and "result".
			Bundle bundle = new Bundle();
			bundle.putString("checkSum", lastCheckSum);
			bundle.putInt("statusCode", statusCode);
			bundle.putString("result", result);
			return bundle;
		} 
		catch (BaseException e)
		{
			throw new BaseException(e);
		} 
		catch (IOException e) {
			throw new BaseException(e);
		} catch (IllegalArgumentException e) { // encoded url error
			throw new BaseException(405);
		}
	}
	
	public static Bundle openUrlUploadFile2(HttpClient[] httpClients, String oriUrl, byte[] buffer,
			String sessionId, String checkSum, int progress, long contentLength) throws BaseException
	{
		String result =  "";
		String url = encodeUri(oriUrl);
		try
		{
			HttpClient httpClient;
			if (httpClients != null && httpClients.length > 0 && httpClients[0] != null)
			{
				httpClient = httpClients[0];
			}
			else
			{
				httpClient = createHttpClient(defalut, url);
				if (httpClients != null && httpClients.length > 0)
				{
					httpClients[0] = httpClient;
				}
			}
			String lastCheckSum = "";
			HttpPost post = new HttpPost(url);
			HttpUriRequest request = post;
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The whole buffer is sent as one chunk: its length is the chunk length, while
			// contentLength is the total size stated in the range header.
			fileContentToUpload2(post, bos, buffer, progress, sessionId, checkSum, contentLength, buffer.length);
			
			byte[] data = bos.toByteArray();
			bos.close();
			
			ByteArrayEntity formEntity = new ByteArrayEntity(data);
			
			post.setEntity(formEntity);
			HttpResponse response = httpClient.execute(request);
			Header header = response.getFirstHeader("X-Checksum");
			if (header != null)
			{
				lastCheckSum += header.getValue();
			}
			StatusLine status = response.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) // 200 or 201
			{
				result = readHttpResponse(response);
				throw new BaseException(statusCode, result);
			}
			result = readHttpResponse(response);
			Bundle bundle = new Bundle();
			bundle.putString("checkSum", lastCheckSum);
			bundle.putInt("statusCode", statusCode);
			bundle.putString("result", result);
			return bundle;
		} 
		catch (BaseException e)
		{
			throw new BaseException(e);
		} 
		catch (IOException e) {
			throw new BaseException(e);
		} catch (IllegalArgumentException e) { // encoded url error
			throw new BaseException(405);
		}
	}

	private static void fileContentToUpload(HttpPost post, OutputStream out, 
			String filePath, int progress, String sessionId, String checkSum)
			throws BaseException
	{
		File file = new File(filePath);
		byte[] buffer = new byte[BLOCK_SIZE];
		long contentLength = file.length();
		StringBuilder temp = new StringBuilder();
		try
		{
			// len is the byte count FileUtils placed in buffer, at most BLOCK_SIZE; with -1 no
			// headers are added and nothing is written.
			int len = FileUtils.getBytesFromFile(buffer, filePath, progress);
			if (len > -1)
			{
				// The range is inclusive and progress is its start byte: with progress 32768, len
				// 32768 and a 100000-byte file the header is "bytes 32768-65535/100000". Only
				// chunks after the first carry X-Last-Checksum, taken from the checkSum argument.
				if (progress > 0)
				{
					post.addHeader("X-Content-Range", "bytes "
					+ progress + "-" + (progress + len - 1) + "/" + contentLength);
					post.addHeader("X-Last-Checksum", checkSum);
				}
				else
				{
					post.addHeader("X-Content-Range", "bytes 0-"
						+ (len - 1) + "/" + contentLength);
				}
				post.addHeader("X-Session-ID", sessionId);
				post.addHeader("Content-Type", "application/octet-stream");
	
				byte[] res = temp.toString().getBytes();
				out.write(res);
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}
	
	private static void fileContentToUpload2(HttpPost post, OutputStream out, 
			byte[] buffer, int progress, String sessionId, String checkSum, long contentLength, int len)
			throws BaseException
	{
		StringBuilder temp = new StringBuilder();
		try
		{
			if (len > -1)
			{
				// Same range rule as fileContentToUpload; a first chunk of 1000 bytes out of 5000
				// is sent as "bytes 0-999/5000".
				if (progress > 0)
				{
					post.addHeader("X-Content-Range", "bytes "
						+ progress + "-" + (progress + len - 1) + "/" + contentLength);
					post.addHeader("X-Last-Checksum", checkSum);
				}
				else
				{
					post.addHeader("X-Content-Range", "bytes 0-"
						+ (len - 1) + "/" + contentLength);
				}
				post.addHeader("X-Session-ID", sessionId);
				post.addHeader("Content-Type", "application/octet-stream");

				byte[] res = temp.toString().getBytes();
				out.write(res);
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new BaseException(e);
		}
	}

	/**
	 * Swallows the BaseException and returns null, so callers must check the result before using
	 * it.
	 */
	public static HttpClient createHttpClient(String url)
	{
		try
		{
			return createHttpClient(defalut, url);
		}
		catch (BaseException e)
		{
			return null;
		}
	}
	
	public static HttpClient createHttpClient(int timeOut, String url) throws BaseException
	{
		boolean ishttps = false;
		String port = "80";
		String urlContent = "";
		if (url.startsWith(HTTPHEAD))
		{
			if (url.length() > HTTPHEAD.length())
				urlContent = url.substring(HTTPHEAD.length(), url.length());
		}
		else if (url.startsWith(HTTPSHEAD))
		{
			port = "443";
			ishttps = true;
			if (url.length() > HTTPSHEAD.length())
				urlContent = url.substring(HTTPSHEAD.length(), url.length());
		}
		if (TextUtils.isEmpty(urlContent))
		{
			throw new BaseException(405);
		}
		if (urlContent.contains(":"))
		{
			int portStartIndex = urlContent.indexOf(":");
			int portEndIndex = urlContent.indexOf("/");
			if (portEndIndex > (portStartIndex + 1))
				port = urlContent.substring((portStartIndex + 1), portEndIndex);
		}
		try
		{
			final BasicHttpParams httpParams = new BasicHttpParams();
			if (timeOut == defalut) // The default uses separate connection and socket timeouts.
			{
				HttpConnectionParams
					.setConnectionTimeout(httpParams, SET_CONNECTION_TIMEOUT);
				HttpConnectionParams
					.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
			}
			else // other 
			{
				HttpConnectionParams
					.setConnectionTimeout(httpParams, timeOut);
				HttpConnectionParams
					.setSoTimeout(httpParams, timeOut);
			}
			// SchemeRegistry keys schemes by name, so registering the URL's scheme last replaces
			// any standard entry of that name: https on 8443 ends with https on 8443 and http on
			// 80.
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			if (!port.equals("443"))
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			if (!port.equals("80"))
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			if (ishttps) {
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(),
						Integer.parseInt(port)));
			} else {
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
						Integer.parseInt(port)));
			}
			final ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParams,
					schemeRegistry);
			return new DefaultHttpClient(connManager, httpParams);
		}
		catch (Exception e)
		{
			// Any failure while building the client, such as Integer.parseInt on a non-numeric
			// port, becomes code 405.
			throw new BaseException(405);
		}
	}
	
	private static String readHttpResponse(HttpResponse response) throws IOException
	{
		// A read error is thrown to the caller, which reports it as a BaseException. A response
		// without a body, such as a 204, reads as "".
		String result = "";
		HttpEntity entity = response.getEntity();
		if (entity == null)
		{
			return result;
		}
		try
		{
			InputStream inputStream = entity.getContent();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// The http entity file stream cannot be read more than once, content save the response stream.
			Header header = response.getFirstHeader("Content-Encoding");
			// A Content-Encoding containing "gzip" in any letter case makes the stream decompress
			// before reading.
			if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1)
			{
				inputStream = new GZIPInputStream(inputStream);
			}
			byte[] sBuffer = new byte[512];
			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1)
			{
				content.write(sBuffer, 0, readBytes);
			}
			// Bytes are decoded with the platform default charset, not any charset given in
			// Content-Type.
			result = new String(content.toByteArray());
		}
		catch (IllegalStateException e)
		{
			// These two exceptions are printed and swallowed; result is assigned only after a full
			// read, so it is still "" here.
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/** 
	 * Analysis the url style from the special url. 
	 *  
	 * @param specialUrl the url to analyse.
	 * @return ILLEGAL_URL for an empty url, NET_URL for a http or https url, NATIVE_URL otherwise.  
	 */
	public static int analysisUrl(String specialUrl)
	{
		int type = ILLEGAL_URL;
		if (specialUrl != null && !TextUtils.isEmpty(specialUrl)) // no valid url. 
		{
			if (specialUrl.startsWith(NET_URL_START)) // url
			{ 
				type = NET_URL;
			}
			else // otherwise it is a native url.
			{
				type = NATIVE_URL;
			}
		}
		return type;
	}
	
	/** 
	 * Decide whether the url uses ssl. 
	 *  
	 * @param url the url to check
	 * @return true if the url starts with "ssl", false otherwise. 
	 */
	public static boolean checkIsUseSSL(String url)
	{
		return url.startsWith("ssl");
	}
}
