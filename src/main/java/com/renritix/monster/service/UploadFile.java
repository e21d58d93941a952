/*
 * Builds and sends a multipart/form-data POST by hand. Text fields and file paths are queued with
 * the add methods. send then writes every text part, every file part read from disk, and the
 * closing boundary. It reads the whole reply and maps its data object to a Cover. UploadImage does
 * not use this builder and goes through HotRoomHttp instead. send needs the URL constructor,
 * because the no-argument one leaves url unset.
 */
package com.renritix.monster.service;

import android.content.Context;

import com.google.gson.Gson;
import com.renritix.monster.bean.Cover;
import com.renritix.monster.http.HotRoomHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A multipart/form-data POST of text fields and files. The reply {code,msg,data:{id,path}} gives the Cover.
 */
public class UploadFile {

	/**
	 * Separates the parts of the body, so it must not occur inside any field value or file
	 * content.
	 */
	private static final String BOUNDARY = "----UploadFileBoundary7d4a6d158c9";

	private URL url;
	/**
	 * Each entry is {name, value}, and parts are written in the order they were added.
	 */
	private final List<String[]> texts = new ArrayList<String[]>();
	/**
	 * Each entry is {field name, file path}. The file is opened only when send runs, so it must
	 * still exist then.
	 */
	private final List<String[]> files = new ArrayList<String[]>();

	public UploadFile() {
	}

	public UploadFile(String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	/** Uploads a picture to the upload endpoint with the device and account fields; null on failure. */
	public static Cover UploadImage(Context context, String filePath) {
		return new HotRoomHttp(context).uploadImage(filePath);
	}

	public void addTextParameter(String name, String value) {
		// A null value is turned into an empty string, because string concatenation in send would
		// otherwise write the text "null".
		texts.add(new String[] { name, value == null ? "" : value });
	}

	public void addFileParameter(String name, String filePath) {
		files.add(new String[] { name, filePath });
	}

	/** Sends the form; the Cover of a code-200 reply, else null. */
	public Cover send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (String[] t : texts) {
			// Each part is "--" plus the boundary, CRLF, the header, a blank line, the body and
			// CRLF, all encoded as UTF-8.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + t[0] + "\"\r\n\r\n"
					+ t[1] + "\r\n").getBytes("UTF-8"));
		}
		for (String[] f : files) {
			File file = new File(f[1]);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// copy closes this stream in its finally block.
			InputStream in = new FileInputStream(file);
			copy(in, out);
			// Ends the file body before the next delimiter.
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing "--" after the boundary marks the end of the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// getInputStream throws on an error HTTP status, so in that case send throws instead of
		// returning null.
		copy(conn.getInputStream(), body);
		JSONObject reply = new JSONObject(body.toString("UTF-8"));
		JSONObject data = reply.optJSONObject("data");
		// A reply of {"code":200,"data":{...}} gives a Cover. A code of 500, or no data object,
		// gives null. A missing code reads as 0 through optInt.
		if (reply.optInt("code") != 200 || data == null)
			return null;
		return new Gson().fromJson(data.toString(), Cover.class);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// Only the input is closed, so the output stays open for the next part.
			in.close();
		}
	}
}
