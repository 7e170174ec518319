/*
 * Sends a string or JSON body by HTTP POST and returns the response text, signing each request
 * with a SecurityToken header. The header is MD5Util.MD5 of Key, fixed literals and the current
 * minute joined by pipes, upper-cased. The variants differ in the token source, the extra headers,
 * the Content-Type and the body they send. Most return null on failure, while postPrivate returns
 * the body only for status 200 and otherwise ERROR followed by the status code.
 */
package com.torbelor.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HttpUtil {
	
	/**
	 * Prefix that postPrivate returns in place of a body, with the status code appended: a 404
	 * gives FSERROR404, and a failure before any status is read gives FSERROR0.
	 */
	public static final String ERROR = "FSERROR";

	/**
	 * POST请求数据
	 * @param url	urlAddress
	 * @param obj	请求的json信息
	 * @return	响应内容字符串，出错时为 null
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String post(String url, String Key, JSONObject obj, boolean bool) {
		System.out.println("POST>>");
		// Stays null if any exception is caught before the read loop finishes, so callers see null
		// for a failed request.
		String responseContent = null;
		HttpURLConnection httpUrlConnection = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		URL httpUrl = null;
		StringBuffer sb = null;
		String line = null;
		try {
			httpUrl = new URL(url);
			// 建立连接
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			// 获取SecurityToken

			//To get the SimpleDateFormat
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The format has minute resolution and uses the device's default time zone, so the
			// server must rebuild the same string for the same minute for the token to match.
			String nowdate = sd.format(new Date());
			// Key, the salt literal and the minute string are joined with pipes; the hash of this
			// string becomes the token.
			String strSource = Key +"|"+ "YOUR_SALT" + "|" + nowdate;
			String SecurityToken = MD5Util.MD5(strSource).toUpperCase();

			httpUrlConnection.setRequestMethod("POST"); // GET or POST
			httpUrlConnection.setRequestProperty("SecurityToken", SecurityToken);
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/json");
			httpUrlConnection.setRequestProperty("User-Agent",
					"mozilla/5.0");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			// Counts UTF-8 bytes, not characters: the body {"a":"é"} has 9 characters but 10
			// bytes, because é takes two bytes.
			httpUrlConnection.setRequestProperty("Content-Length", obj
					.toString().getBytes("UTF-8").length+"");
			DataOutputStream op = new DataOutputStream(httpUrlConnection
					.getOutputStream());
			// Only obj's JSON text is sent as the body; Key is used just for the token.
			op.write(obj.toString().getBytes("UTF-8"));	//输入JSON数据
			op.flush();
			op.close();

			// 将返回的输入流转换成字符串
			isr = new InputStreamReader(httpUrlConnection.getInputStream());
			br = new BufferedReader(isr);
			sb = new StringBuffer();
			line = null;
			// readLine drops line terminators, so a response of a, newline, b comes back as ab.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			responseContent = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			// The reader is closed inside its own try, so a failing close only prints a trace and
			// the result is still returned.
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return responseContent;
	}
	
	/**
	 * POST请求数据
	 * @param url	urlAddress
	 * @param Key	请求的json信息
	 * @return	响应内容字符串，出错时为 null
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String post(String url, String Key) {
		System.out.println("POST>>");
		// In this overload Key is both the token input and the raw request body.
		String responseContent = null;
		HttpURLConnection httpUrlConnection = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		URL httpUrl = null;
		StringBuffer sb = null;
		String line = null;
		try {
			httpUrl = new URL(url);
			// 建立连接
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			// 获取SecurityToken

			//To get the SimpleDateFormat
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String nowdate = sd.format(new Date());
			String strSource = Key +"|"+ "YOUR_SALT" + "|" + nowdate;
			String SecurityToken = MD5Util.MD5(strSource).toUpperCase();

			httpUrlConnection.setRequestMethod("POST"); // GET or POST
			httpUrlConnection.setRequestProperty("SecurityToken", SecurityToken);
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/json");
			httpUrlConnection.setRequestProperty("User-Agent",
					"mozilla/5.0");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpUrlConnection.setRequestProperty("Content-Length", Key
					.getBytes("UTF-8").length+"");
			DataOutputStream op = new DataOutputStream(httpUrlConnection
					.getOutputStream());
			op.write(Key.getBytes("UTF-8"));	//输入JSON数据
			op.flush();
			op.close();

			// 将返回的输入流转换成字符串
			isr = new InputStreamReader(httpUrlConnection.getInputStream());
			br = new BufferedReader(isr);
			sb = new StringBuffer();
			line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			responseContent = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError while reading a large response is also caught, so the method
			// returns null instead of throwing.
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return responseContent;
	}
	
	
	/**
	 * POST请求数据
	 * @param url	urlAddress
	 * @param Key	请求的json信息
	 * @return	响应内容字符串，出错时为 null
	 */
	public static String postPrivateEn(String url, String Key, boolean bool) {
		System.out.println("POST>>");
		// Same flow as post(url, Key), with three differences: the token source adds the app
		// secret literal, an ApiKey header is sent, and there is no User-Agent header.
		String responseContent = null;
		HttpURLConnection httpUrlConnection = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		URL httpUrl = null;
		StringBuffer sb = null;
		String line = null;
		try {
			httpUrl = new URL(url);
			// 建立连接
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			// 获取SecurityToken

			//To get the SimpleDateFormat
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String nowdate = sd.format(new Date());
			// Order of the parts: Key, app secret, salt, then the minute string, each separated by
			// a pipe.
			String strSource = Key +"|"+ "YOUR_APP_SECRET" +"|"+ "YOUR_SALT" + "|" + nowdate;
			String SecurityToken = MD5Util.MD5(strSource).toUpperCase();

			httpUrlConnection.setRequestMethod("POST"); // GET or POST
			httpUrlConnection.setRequestProperty("ApiKey", "YOUR_API_KEY");
			httpUrlConnection.setRequestProperty("SecurityToken", SecurityToken);
			httpUrlConnection.setRequestProperty("Content-Type",
					"application/json");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpUrlConnection.setRequestProperty("Content-Length", Key
					.getBytes("UTF-8").length+"");
			DataOutputStream op = new DataOutputStream(httpUrlConnection
					.getOutputStream());
			op.write(Key.getBytes("UTF-8"));	//输入JSON数据
			op.flush();
			op.close();

			// 将返回的输入流转换成字符串
			isr = new InputStreamReader(httpUrlConnection.getInputStream());
			br = new BufferedReader(isr);
			sb = new StringBuffer();
			line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			responseContent = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return responseContent;
	}
	
	/**
	 * POST请求数据
	 * @param url	urlAddress
	 * @param Key	请求的json信息
	 * @return	状态码为200时返回响应内容，否则返回 ERROR 加状态码
	 */
	public static String postPrivate(String url, String Key, boolean bool) {
		// Unlike the other variants, the result depends on the status code read below, not only on
		// whether an exception occurred.
		String responseContent = null;
		HttpURLConnection httpUrlConnection = null;
		BufferedReader br = null;
		URL httpUrl = null;
		StringBuffer sb = null;
		String line = null;
		InputStream isr = null;
		//设置服务器返回的状态码
		int responseCode = 0;
		try {
			httpUrl = new URL(url);
			// 建立连接
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			// 设置通用的请求属性
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);
			// Redirects are not followed, so a 3xx status is not replaced by the target's response
			// and ends as ERROR plus that code.
			httpUrlConnection.setInstanceFollowRedirects(false);
			// 获取SecurityToken
			//To get the SimpleDateFormat
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String nowdate = sd.format(new Date());
			String strSource = Key +"|"+ "YOUR_APP_SECRET" +"|"+ "YOUR_SALT" + "|" + nowdate;
			String SecurityToken = MD5Util.MD5(strSource).toUpperCase();
			
			httpUrlConnection.setRequestMethod("POST"); // GET or POST
			httpUrlConnection.setRequestProperty("ApiKey", "YOUR_API_KEY");
			httpUrlConnection.setRequestProperty("SecurityToken", SecurityToken);
			// The charset is carried inside Content-Type here rather than in a separate Charset
			// header.
			httpUrlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
			httpUrlConnection.setRequestProperty("Content-Length", Key.getBytes("UTF-8").length+"");
			
			//发送JSON数据
			OutputStream op = httpUrlConnection.getOutputStream();
			op.write(Key.getBytes("UTF-8"));
			//设置服务器返回的状态码
			responseCode = httpUrlConnection.getResponseCode();
			op.flush();
			op.close();
			
			// 将返回的输入流转换成字符串
			br = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
			sb = new StringBuffer();
			line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			responseContent = sb.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// The string false reaches the caller only when the status was 200 and the later body
			// read failed.
			responseContent = "false";
		} catch (IOException e) {
			e.printStackTrace();
			responseContent = "false";
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
		} finally {
			// 关闭连接
			try {
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		// A responseCode of 0 here means the exception came before getResponseCode returned.
		System.out.println(">>Code:"+responseCode);
		// Example: status 200 returns the collected body; status 500 returns FSERROR500.
		if(responseCode==200){
			return responseContent.toString();
		}else {
			return ERROR+responseCode;
		}
	}

	
	
	/**
	 * POST请求数据
	 * @param url	urlAddress
	 * @param Key	请求的json信息
	 * @return	响应内容字符串，出错时为 null
	 */
	public static String postPrivate2(String url, String Key, boolean bool) {
		System.out.println("POST>>");
		// Same flow as postPrivateEn, but it sends Content-Type text/json and adds a User-Agent
		// header.
		String responseContent = null;
		HttpURLConnection httpUrlConnection = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		URL httpUrl = null;
		StringBuffer sb = null;
		String line = null;
		try {
			httpUrl = new URL(url);
			// 建立连接
			httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			// 获取SecurityToken

			//To get the SimpleDateFormat
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String nowdate = sd.format(new Date());
			String strSource = Key +"|"+ "YOUR_APP_SECRET" +"|"+ "YOUR_SALT" + "|" + nowdate;
			String SecurityToken = MD5Util.MD5(strSource).toUpperCase();

			httpUrlConnection.setRequestMethod("POST"); // GET or POST
			httpUrlConnection.setRequestProperty("ApiKey", "YOUR_API_KEY");
			httpUrlConnection.setRequestProperty("SecurityToken", SecurityToken);
			// The body is still Key's UTF-8 bytes; only the declared type differs from the other
			// variants.
			httpUrlConnection.setRequestProperty("Content-Type",
					"text/json");
			httpUrlConnection.setRequestProperty("User-Agent",
					"mozilla/5.0");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			httpUrlConnection.setRequestProperty("Content-Length", Key
					.getBytes("UTF-8").length+"");
			DataOutputStream op = new DataOutputStream(httpUrlConnection
					.getOutputStream());
			op.write(Key.getBytes("UTF-8"));	//输入JSON数据
			op.flush();
			op.close();

			// 将返回的输入流转换成字符串
			isr = new InputStreamReader(httpUrlConnection.getInputStream());
			br = new BufferedReader(isr);
			sb = new StringBuffer();
			line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			responseContent = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return responseContent;
	}

	/**
	 * 获取请求使用的字符编码。
	 */
	public static String getRequestCharset() {
		// As written, the method always returns utf-8.
		String requestCharset = "utf-8";
		if (requestCharset == null)
			requestCharset = "ISO-8859-1";
		return requestCharset;
	}
}
