package com.valdenia.election.ws;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Client of the voted-sync web service: a method is called by posting its parameters as a form
 * to SERVICE_URL followed by the method name, and the answer is the text of the reply.
 */
public class BaseWSSync {

	public static final String SERVICE_URL = "http://sync.example/livesync/VotedSync.asmx/";

	public BaseWSSync(Context context) {
	}

	/**
	 * Returns the service's answer, or null when the service cannot be reached.
	 */
	public Object invokeService(String method, ArrayList<WSParameters> parameters) {
		try {
			StringBuilder form = new StringBuilder();
			for (WSParameters p : parameters) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(SERVICE_URL + method).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1000];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
