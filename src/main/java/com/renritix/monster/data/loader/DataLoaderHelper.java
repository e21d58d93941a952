/*
 * Wraps one shared asynchronous HTTP client for JSON GET and POST requests, audio downloads and
 * parameter uploads, plus a Gson helper that turns a JSON string into an object. Each request
 * method wraps the client's typed callbacks and passes them on to a single OnDataLoadListener,
 * folding the overloads into two Object-typed calls. Every callback skips the listener when it is
 * null. The client and its timeout are static, so each request from this class shares them.
 */
package com.renritix.monster.data.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renritix.monster.util.LogUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoaderHelper {
	/**
	 * Given in milliseconds to setTimeout, so 18000 means 18 seconds per request.
	 */
	private static final int TIMEOUT = 18000;

	private static final String TAG = DataLoaderHelper.class.getSimpleName();

	/**
	 * All four request methods go through this one instance, and the static block below sets its
	 * timeout when the class first loads.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	static {
		mClient.setTimeout(TIMEOUT);
	}

	/**
	 * The sample t only supplies its runtime class through getClass, so it must be non-null
	 * whenever res is parsed. Null res or exactly "[]" returns null; any other text, even "[ ]",
	 * goes to Gson. Generic parameters of the sample are erased, so only its raw class guides
	 * parsing.
	 */
	public static <T> T getObject(String res, T t) {
		T bean=null;
		if (res != null && !res.equals("[]")) {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			bean = (T) gson.fromJson(res, t.getClass());
		}
		return bean;
	}

	/**
	 * Sends a GET with no query parameters; a JSON object body and a JSON array body both reach
	 * listener.onSuccess, so the listener must check the response type with instanceof.
	 */
	public static void getJsonInfo(Context ctx, String url, final OnDataLoadListener listener) {

		mClient.get(ctx, url, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (listener != null) {
					listener.onSuccess(statusCode,response);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				if (listener != null) {
					listener.onSuccess(statusCode,response);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (listener != null) {
					listener.onFailure(e,errorResponse);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				if (listener != null) {
					listener.onFailure(e,errorResponse);
				}
			}

			// The text overload forwards the body as a String, so errorResponse may be a String,
			// JSONObject or JSONArray depending on which overload fires.
			@Override
			public void onFailure(Throwable error, String content) {
				if (listener != null) {
					listener.onFailure(error,content);
				}
			}
		});
	}

	/**
	 * Logs the URL at error level before sending; responses are handled exactly as in getJsonInfo.
	 */
	public static void postJsonInfo(Context ctx, String url, RequestParams params, final OnDataLoadListener listener) {
		LogUtil.e(TAG, "post url:" + url);
		mClient.post(ctx, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (listener != null) {
					listener.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				if (listener != null) {
					listener.onSuccess(statusCode, response);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				if (listener != null) {
					listener.onFailure(e, errorResponse);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				if (listener != null) {
					listener.onFailure(e, errorResponse);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (listener != null) {
					listener.onFailure(error, content);
				}
			}
		});
	}

	/**
	 * Success hands the listener the raw byte array; the saveName argument plays no part in the
	 * request.
	 */
	public static void downloadAudioFile(Context context,String url,String saveName,final OnDataLoadListener listener){
		// A regular expression matched against the response Content-Type, so audio/mpeg passes,
		// while a text/html reply goes to onFailure instead of onSuccess.
		String[] allowedTypes = new String[] { "audio/.*" };
		mClient.get(context,url, new BinaryHttpResponseHandler(allowedTypes) {
		    @Override
		    public void onSuccess(int statusCode, byte[] binaryData) {
		        // Runs the base handler's own success processing before the listener sees the
		        // bytes.
		        super.onSuccess(statusCode, binaryData);
		        if (listener != null) {
		        	listener.onSuccess(statusCode, binaryData);
				}
		    }     

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		    	super.onFailure(statusCode, headers, binaryData, error);
		    	if (listener != null) {
		    		// Only the error and the raw bytes reach the listener; the status code and
		    		// headers are dropped here.
		    		listener.onFailure(error, binaryData);
				}
		    }
		});
	}
	
	 /**
	  * Uses the plain response handler, so success delivers the body as an unparsed String rather
	  * than a JSONObject or JSONArray.
	  */
	 public static void upLoadFile(Context context,String url,RequestParams params,final OnDataLoadListener listener){
			mClient.post(context, url, params,new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					super.onSuccess(statusCode, headers, content);
					if (listener != null) {
						listener.onSuccess(statusCode, content);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (listener != null) {
						listener.onFailure(error, content);
					}
				}
			});
	 }
	 
	 
	/**
	 * The Object parameters carry whatever the calling method produced: a JSONObject, JSONArray,
	 * String or byte array.
	 */
	public interface OnDataLoadListener {
		public void onSuccess(int statusCode, Object response);

		public void onFailure(Throwable e, Object errorResponse);
	}
	
}
