/*
 * Network helpers for an Android client that fetch, post and download over HTTP through two
 * stacks, Apache HttpClient (a new DefaultHttpClient per call) and HttpURLConnection. Each public
 * method opens its own connection, and no state is shared between calls. The GET and POST helpers
 * hand response bodies to convertStreamToString or return a stream the caller reads. The helpers
 * that take a Context first ask SystemUtils.checkNetworkInfo2 for a status and route through a
 * fixed proxy or host header when it returns 2. Failures are mostly logged and turned into null or
 * an empty string rather than thrown.
 */
package cn.ralrato.gosearch.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	
	
	@SuppressWarnings("deprecation")
	public static HttpResponse getWebRessource(String actionUrl, String USERNAME, String PASSWORD) throws IOException,ClientProtocolException{
    	HttpGet get = new HttpGet(actionUrl);
		HttpClient client = HttpUtils.createHttpClient(USERNAME,PASSWORD);
		return client.execute(get);
    }
    
    public static InputStream getWebRessourceAsStream(String actionUrl, String USERNAME, String PASSWORD)  throws IOException,ClientProtocolException {
		// The stream is the live entity content of the response; the caller must read and close
		// it.
		return getWebRessource(actionUrl, USERNAME, PASSWORD).getEntity().getContent();
	}

    @SuppressWarnings("deprecation")
	public static HttpClient createHttpClient(String Username, String Password) {
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	// A null or empty username leaves the client without credentials. Otherwise
    	// AuthScope.ANY_HOST and ANY_PORT offer the same credentials to every host and port this
    	// client contacts.
    	if(Username!=null&&Username.length()>0){
    		Credentials defaultcreds = new UsernamePasswordCredentials(Username, Password);
    		httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), defaultcreds);
    	}
    	return httpClient;
    }
    
    public static HttpClient createHttpClient() {
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	return httpClient;
    }
    
	/**
	 * Returns null for an empty URL, for a non-200 status, or when an IOException is logged. The
	 * URL is trimmed before use.
	 */
	public static InputStream doHttpGet(String aUrl) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return null;
		}

		// 创建httpRequest对象
		HttpGet httpRequest = null;
		// 取得HttpClient 对象
		HttpClient httpclient = null;
		// 请求HttpClient，取得HttpResponse
		HttpResponse httpResponse = null;
		BufferedHttpEntity bufHttpEntity = null;
		InputStream in = null;
		try {
			httpRequest = new HttpGet(aUrl.trim());
			httpclient = new DefaultHttpClient();
			httpResponse = httpclient.execute(httpRequest);

			HttpEntity entity = httpResponse.getEntity();
			// BufferedHttpEntity reads the whole body into memory; a status other than 200 gives null.
			bufHttpEntity = new BufferedHttpEntity(entity);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				in = bufHttpEntity.getContent();
			}
		} catch (IOException e) {
			Log.e(aUrl + " | " + e.getMessage());
		} finally {
			if (httpclient != null) {
				// Shutting down the manager here is possible because the body was already copied
				// into memory by BufferedHttpEntity, so the returned stream does not depend on the
				// closed connection.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return in;
	}
	
	public static void doPut(String aUrl, String aData) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return;
		}

		// The body goes through OutputStreamWriter without a charset, so it is encoded with the
		// platform default.
		URL url = new URL(aUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
		out.write(aData);
		out.close();
		// Reading the response completes the request; an error status throws here.
		conn.getInputStream().close();
	}
	
	/**
	 * 访问一个指定URL的地址
	 * 
	 * @param aContext
	 * @param aUrl
	 * @return 失败返回 null
	 * @throws Exception
	 */
	public static InputStream doGet(Context aContext, String aUrl) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return null;
		}

		URL realUrl = null;
		HttpURLConnection conn = null;
		// 请求失败
		InputStream is = null;
		try {
			realUrl = new URL(aUrl);
			// A negative status returns null before any connection is opened. Only status 2 routes
			// the request through the fixed HTTP proxy on port 80.
			int iNetStatus = SystemUtils.checkNetworkInfo2(aContext);
			if (iNetStatus < 0) {
				return is;
			}
			if (iNetStatus == 2) {
				// cmwap网络环境，经代理访问
				Proxy proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));

				conn = (HttpURLConnection) realUrl.openConnection(proxy);
			} else {
				// 若是wifi之类的则直接访问
				conn = (HttpURLConnection) realUrl.openConnection();
			}

			conn.setRequestMethod("GET");
			// Only the connect phase is limited to 3000 ms; no read timeout is set, so reads on
			// the returned stream use the platform default.
			conn.setConnectTimeout(3000);
			conn.connect();
			int statusCode = conn.getResponseCode();
			// Any status other than 200 returns null and disconnects. On 200 the connection stays
			// open because the caller reads, and must close, the returned stream.
			if (statusCode == 200) {
				// 请求成功
				is = conn.getInputStream();
			} else {
				conn.disconnect();
			}
		} catch (SocketException e) {
			// Only SocketException is caught here; other IOExceptions, such as a timeout or a bad
			// URL, propagate to the caller.
			Log.e("doGet1",aUrl + " | " + e.getMessage().toString());
			e.printStackTrace();
		}

		return is;
	}
	
	/**
	 * 访问一个指定URL的地址
	 * 
	 * @param aContext
	 * @param aUrl
	 * @return 地址为空返回 null，失败返回空字符串
	 * @throws Exception
	 */
	public static String doPost(Context aContext, String aUrl, String aData) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return null;
		}

		URL realUrl = null;

		HttpURLConnection conn = null;

		String result = "";
		try {
			realUrl = new URL(aUrl);
			int iNetStatus = SystemUtils.checkNetworkInfo2(aContext);
			if (iNetStatus < 0) {
				// A negative network status gives the empty string, not null, so callers can only
				// tell an empty URL apart by the null.
				return result;
			}
			if (iNetStatus == 2) {
				conn = (HttpURLConnection) realUrl.openConnection();
				// cmwap网络环境
				conn.setRequestProperty("X-Online-Host", "10.0.0.172");
			} else {
				// 若是wifi之类的则直接访问
				conn = (HttpURLConnection) realUrl.openConnection();
			}
			// 连接属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);

			// 建立实际的连接
			conn.connect();

			// The body is written after connect() and encoded as UTF-8 bytes, matching the Charset
			// header set above. A null aData throws NullPointerException, which is not caught.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 写入数据
			dos.write(aData.getBytes("UTF-8"));
			dos.flush();
			dos.close();

			Log.w("getInputStream", aUrl);

			// 读取URL的响应
			InputStream in = conn.getInputStream();
			// Any status of 400 or more makes getInputStream throw an IOException, caught below,
			// so the result stays "".
			result = convertStreamToString(in);
		} catch (SocketException e) {
			Log.e("doPost1",aUrl + " | " + e.getMessage().toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("doPost2",aUrl + " | " + e.getMessage().toString());
			e.printStackTrace();
		} finally {
			// Runs after the body is fully read into result, so disconnecting here cannot cut off
			// the response.
			if (conn != null)
				conn.disconnect();
		}

		return result;
	}
	
	/**
	 * 访问一个指定URL的地址
	 * 
	 * @param aContext
	 * @param aUrl
	 * @return 地址为空返回 null，失败返回空字符串
	 * @throws Exception
	 */
	public static String doPost(Context aContext, HttpURLConnection conn, String aUrl, String aData) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return null;
		}

		PrintWriter out = null;
		URL realUrl = null;

		String result = "";
		try {
			realUrl = new URL(aUrl);
			int iNetStatus = SystemUtils.checkNetworkInfo2(aContext);
			if (iNetStatus < 0) {
				return result;
			}
			if (iNetStatus == 2) {
				conn = (HttpURLConnection) realUrl.openConnection();
				// cmwap网络环境
				conn.setRequestProperty("X-Online-Host", "10.0.0.172");
				
			} else {
				// 若是wifi之类的则直接访问
				conn = (HttpURLConnection) realUrl.openConnection();
			}
			// 连接属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			
			// 建立实际的连接
			conn.connect();
			
			out = new PrintWriter(conn.getOutputStream());
			// 写入数据
			out.print(aData);
			out.flush();

			Log.w("getInputStream", aUrl);

			// 读取gzip压缩的URL响应
			InputStream in = conn.getInputStream();
			// GZIPInputStream reads the gzip header in its constructor, so a body sent without
			// gzip encoding throws an IOException here and the method returns "".
			InputStream gzipInput = new GZIPInputStream(in);
			result = convertStreamToString(gzipInput);
		} catch (SocketException e) {
			Log.e("doPost1",aUrl + " | " + e.getMessage().toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("doPost2",aUrl + " | " + e.getMessage().toString());
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
			// The writer is closed only in finally, after the connection has been disconnected.
			if (out != null) {
				out.close();
			}
		}

		return result;
	}

	/**
	 * 访问一个指定URL的地址
	 * 
	 * @param aUrl
	 * @param aParams
	 * @return 地址为空返回 null，失败返回空字符串
	 * @throws Exception
	 */
	public static String doHttpPost(String aUrl, List<NameValuePair> aParams) throws Exception {
		// 是否有效
		if (TextUtils.isEmpty(aUrl)) {
			return null;
		}

		// 创建httpRequest对象
		HttpPost httpRequset = null;
		// 取得HttpClient 对象
		HttpClient httpclient = null;
		// 请求HttpClient，取得HttpResponse
		HttpResponse httpResponse = null;

		String result = "";
		try {
			httpRequset = new HttpPost(aUrl);
			// 设置请求参数
			httpRequset.setEntity(new UrlEncodedFormEntity(aParams, "UTF-8"));
			httpclient = new DefaultHttpClient();
			httpResponse = httpclient.execute(httpRequset);
			// A non-200 response returns "" and its body is not read; the client is shut down after.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取得返回的字符串
				result = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			// Only ClientProtocolException is caught; other IOExceptions from execute or from
			// reading the body propagate after the finally block shuts down the client.
			Log.e(e.getMessage().toString());
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/**
	 * InputStream to byte[]
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] convertStreamToByte(InputStream inStream) throws Exception {
		// 是否有效
		if (inStream == null) {
			return null;
		}

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] data = outStream.toByteArray();// 网页的二进制数据

			return data;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
		}

		return null;
	}

	/**
	 * InputStream to String
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		// 是否有效
		if (is == null) {
			return null;
		}

		// Both the stream and the reader are closed on every path except null input. For example,
		// input "a\r\nb" gives "a\nb\n".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine strips line terminators, so each line gets "\n" back.
			// Bytes are decoded with the platform default charset.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
			if (reader != null) {
				reader.close();
			}
		}

		return "";
	}

	/**
	 * Sends result as the single form field "stat" through doHttpPost. For example, result "x"
	 * posts the body stat=x. It returns the same null, empty or body string as doHttpPost.
	 */
	public static String stat_doPost(String url, String result) throws Exception {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("stat", result));

		return doHttpPost(url, params);
	}
	
	/**
	 * 下载文件
	 * 
	 * @param aContext
	 * @param aHandler
	 *            接收下载进度
	 * @param aDownloadUrl
	 * @param aSaveFile
	 * @return 下载的字节数
	 * @throws Exception
	 */
	public static long downloadFile(Context aContext,Handler aHandler, String aDownloadUrl, File aSaveFile) throws Exception {
		
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		long fileLength = 0;

		try {
			URL url = new URL(aDownloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(45000);
			urlConnection.setReadTimeout(45000);
			urlConnection.setDoInput(true);
			int responseCode = urlConnection.getResponseCode();
			// getResponseCode opens the connection itself, so no explicit connect() is needed. Any
			// status other than 200 is thrown and goes through the delete-and-rethrow path below.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail!");
			}
			inputStream = urlConnection.getInputStream();

			int downloadCount = 0;
			long currentSize = 0;
			int totalCount = urlConnection.getContentLength();
			int lastReportedPercent = 0;
			byte buffer[] = new byte[4 * 1024];

			outputStream = new FileOutputStream(aSaveFile, false);
			// The loop stops when read returns -1. A zero-length read would also end it, because
			// the test is > 0.
			while ((downloadCount = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, downloadCount);
				currentSize += downloadCount;

				// totalCount is the Content-Length taken as an int; an unknown length gives 0.
				// Example: 20480 of 40960 bytes gives 50.
				int percent = totalCount > 0 ? (int) (currentSize * 100 / totalCount) : 0;

				// 每前进5%通知一次进度
				if (percent >= lastReportedPercent + 5 || (percent == 100 && lastReportedPercent < 100)) {
					lastReportedPercent = percent;

					Message msg = aHandler.obtainMessage();
					msg.what = 2;
					msg.arg1 = lastReportedPercent;
					aHandler.sendMessage(msg);
					
					Intent intent = new Intent();
					intent.setAction("android.intent.action.MY_RECEIVER");
					intent.putExtra("progress", lastReportedPercent);
					aContext.sendBroadcast(intent);
				}
			}
			// Set only after the whole body is written, so the returned count equals the bytes
			// saved.
			fileLength = currentSize;
		} catch (Exception e) {
			if (aSaveFile.exists()) {
				aSaveFile.delete();
			}
			e.printStackTrace();

			throw e;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return fileLength;
	}
	
	/**
	 * Sends a HEAD request, so no body is transferred. The client created here is not shut down by
	 * this method.
	 */
	public static boolean validStatusCode(String url) {
		boolean flag = true;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpHead headRequest  = new HttpHead(url);
			// Any 2xx status counts as valid; other statuses and exceptions give false.
			HttpResponse httpResponse = client.execute(headRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Integer division picks the status class: 204 / 100 gives 2 and returns true, while
			// 302 / 100 gives 3 and returns false.
			flag = statusCode / 100 == 2;
		} catch (Exception e) {
			Log.e("validStatusCode", e.getMessage(), e);
			flag = false;
		}
		return flag;
	}

}
