/*
 * Shared plumbing for the HTTP client subclasses. It builds a parameter list of device fields,
 * plus the account ID and token when a user with a non-zero ID is set. It sends those parameters
 * as a form-encoded POST and returns the reply stream, reads the stream into a UTF-8 string, and
 * parses the reply's code and msg with Gson. It also offers a lowercase MD5 hex hash and a
 * mobile-number pattern check.
 */
package com.renritix.monster.http;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.renritix.monster.avsdk.MyApplication;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the synchronous HTTP clients: form POSTs to HOST + endpoint number, with the device fields and the
 * current account in every request. Called from background threads.
 */
public class SuperHttp {

	public static String HOST = UKConstant.HOST;
	public static boolean isDebug = false;

	public static String VERSION_PRO;
	public static String MANUFACTURER = Build.MANUFACTURER;
	public static String MODEL = Build.MODEL;
	public static String OS = "android";
	public static String VERSION_OS = Build.VERSION.RELEASE;
	public static String language = Locale.getDefault().toString();

	public SuperHttp(Context context) {
		// VERSION_PRO is filled the first time a client is built after the application exists.
		// Until then it stays null and is sent as an empty value.
		if (VERSION_PRO == null && MyApplication.getInstance() != null) {
			VERSION_PRO = Util.getAppVersionName(MyApplication.getInstance());
		}
	}

	protected List<NameValuePair> getModelParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version_pro", VERSION_PRO));
		params.add(new BasicNameValuePair("manufacturer", MANUFACTURER));
		params.add(new BasicNameValuePair("model", MODEL));
		params.add(new BasicNameValuePair("os", OS));
		params.add(new BasicNameValuePair("version_os", VERSION_OS));
		params.add(new BasicNameValuePair("language", language));
		UserInfo info = GlobalVariable.getInstance().getUserInfo();
		// An account ID of 0 counts as logged out, and then no account fields are sent.
		if (info != null && info.getAccountID() != 0) {
			params.add(new BasicNameValuePair("accountID", info.getAccountID() + ""));
			params.add(new BasicNameValuePair("token", info.getToken()));
		}
		return params;
	}

	/** POSTs the params form-encoded (UTF-8) and returns the reply body. */
	protected InputStream getInputStream(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			// Pairs are joined as name=value separated by '&'. Example: os=android and model=A B
			// become os=android&model=A+B, because URLEncoder turns spaces into '+'.
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 15 s to connect and 30 s to read; a timeout reaches the caller as an IOException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		// An HTTP status of 400 or above makes getInputStream throw an IOException, so error
		// bodies are not returned.
		return conn.getInputStream();
	}

	protected String ConvertStream2Json(InputStream is) throws IOException {
		if (is == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		is.close();
		// The bytes are collected first and decoded once, so a multi-byte UTF-8 character split
		// across two reads stays whole.
		return out.toString("UTF-8");
	}

	protected ResultCodeMsg parseCodeFromJson(String json) {
		try {
			// Gson fills code, msg and next from the top level of the reply, and fields the reply
			// lacks stay 0 or null. Malformed JSON prints the error and returns null.
			return new Gson().fromJson(json, ResultCodeMsg.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMd5Hash(String input) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so %02x always gives two hex digits:
				// byte -1 becomes "ff", and the 16 digest bytes make 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** An 11-digit mainland mobile number. */
	public boolean isMobileNO(String mobile) {
		// The pattern must match the whole string: a 1, then a digit from 3 to 9, then nine more
		// digits. A second digit of 2, or 10 digits in all, fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
