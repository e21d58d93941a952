/*
 * Checks on a background thread whether the server reports a newer app version and reports the
 * result to the handler as messages. onPreExecute sends what 10 when fromMain is 0. doInBackground
 * then calls getNewVersion, which posts the installed versionName as a form field, reads the XML
 * reply and stores the message text in the content field. doInBackground sends what 1 with that
 * text when the returned number is 1, or what 2 when fromMain is 0. content is shared between the
 * two methods, so getNewVersion must finish before content is sent.
 */
package com.renritix.monster.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.service.UpgradeHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpgradeTask extends AsyncTask<Void, Integer, Boolean> {

	private Context context;
	private UpgradeHandler handler;
	private String content = "";
	private int fromMain;

	public UpgradeTask(Context context, UpgradeHandler handler,int fromMain) {
		this.context = context;
		this.handler = handler;
		this.fromMain=fromMain;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		try {
			// A missing or non-numeric newVersion attribute makes Integer.parseInt throw
			// NumberFormatException, which getNewVersion does not catch. It reaches the catch
			// below, so no message is sent at all.
			if (getNewVersion() == 1)
				// ------------有新版本-需要更新
				handler.sendMessage(handler.obtainMessage(1, content));
			else {
				// Only a caller passing 0 hears about the "no update" case; any other value gets a
				// message only when an update exists.
				if(fromMain==0)
					handler.sendEmptyMessage(2);
				// -----------没有新版本
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Boolean result is never set, so onPostExecute always receives null.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		cancel(true);

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		// Message 10 goes out on the UI thread before the request starts, and only when fromMain
		// is 0.
		if(fromMain==0)
		handler.sendEmptyMessage(10);

	}

	public int getNewVersion() {
		// Stays 0 unless a message element is parsed, so a non-200 status or a handled exception
		// below reads as "no new version".
		int newVersion = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			HttpPost httpPost = new HttpPost(UKConstant.CHECK_VERSION_API);
			params.add(new BasicNameValuePair("appVersion",
					pinfo.versionName));
			// The body is form-encoded UTF-8 with the single field appVersion set to the installed
			// versionName.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 30000 ms is a 30-second limit on opening the connection only; no read timeout is set
			// here.
			httpPost.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			HttpClient hc = new DefaultHttpClient();
			HttpResponse httpResponse = hc.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				XmlPullParser xmlPull = Xml.newPullParser();
				xmlPull.setInput(inputStream, "UTF-8");
				int eventCode = xmlPull.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String nameStr = xmlPull.getName();
						// Each message element overwrites both values, so when the reply has
						// several, the last one wins.
						if ("message".equals(nameStr)) {
							newVersion = Integer.parseInt(xmlPull
									.getAttributeValue(null, "newVersion"));
							content = xmlPull.getAttributeValue(null, "content");
							// A non-empty text such as "Bug fixes" becomes "\nBug fixes". An empty
							// string stays empty, and a missing attribute leaves content null,
							// which is then sent as the message object.
							if (content != null && !"".equals(content))
								content = "\n" + content;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventCode = xmlPull.next();
				}
			}
		} catch (UnsupportedEncodingException e) {
			// After any of these handled exceptions, the method returns whatever newVersion
			// already held, which is usually 0.
			Log.e("yanzhengPht--==", e.getMessage());
		} catch (IllegalStateException e) {
			Log.e("yanzhengPht--==", e.getMessage());
		} catch (IOException e) {
			Log.e("yanzhengPht--==", e.getMessage());
		} catch (XmlPullParserException e) {
			Log.e("yanzhengPht--==", e.getMessage());
		} catch (NameNotFoundException e) {
			Log.e("yanzhengPht--==", e.getMessage() + "=");
		}
		return newVersion;
	}

}
