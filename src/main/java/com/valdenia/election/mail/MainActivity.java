/*
 * Sends an export zip from external storage through one of two background tasks. onCreate builds
 * the file path and the text view. Each click handler then starts a new task with that path. The
 * server task posts the file, plus three text fields, as a multipart form to a URL read from the
 * app's preferences. The Gmail task reports its Boolean result on the UI thread, in the text view
 * and in a toast. onCreate has to run first, because it sets the path that both handlers pass on.
 */
package com.valdenia.election.mail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MainActivity extends ActionBarActivity {

	/**
	 * Absolute path set once in onCreate and passed as the only argument to whichever task a click
	 * starts.
	 */
	private String exportPath;
	private TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is the one text view that shows the result of a send via Gmail.
		textView1 = new TextView(this);
		setContentView(textView1);
		// The storage directory File is turned into a string and joined with the fixed relative
		// path. If that directory is /sdcard, the result is
		// /sdcard/election/export/Export_Xyz.zip.
		exportPath = Environment.getExternalStorageDirectory() + "/election/export/Export_Xyz.zip";
	}

	/**
	 * Takes a View so it fits the click-handler signature. A new task is built on every call
	 * because an AsyncTask instance can be executed only once.
	 */
	public void sendMailViaServer(View v) {
		new SendMailTaskViaServer().execute(exportPath);
	}
	public void sendMailViaGmail(View v) {
		new SendMailTaskViaGmail().execute(exportPath);
	}
	
	private class SendMailTaskViaServer extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... exportPath) {
			Boolean result = false;
			try {
				sendFile(exportPath[0]);
			} catch (Exception e) {
				Log.e("MailApp", "Could not send email", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}	
	
	private class SendMailTaskViaGmail extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... exportPath) {
			Boolean result = false;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Concatenating with "" turns the Boolean into the text "true" or "false".
			textView1.setText("" + result);
            if (result) {
                Toast.makeText(MainActivity.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(MainActivity.this, "Email was not sent.", Toast.LENGTH_LONG).show();
            }
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}	

	
	/**
	 * Posts the file synchronously, so it must be called off the UI thread, as doInBackground
	 * does. Exceptions raised inside are printed here and not passed on to the caller.
	 */
	private void sendFile(String exportPath) {
		// The mail server is a setting ("mail_server" in the "settings" preferences).
		String url = getSharedPreferences("settings", MODE_PRIVATE).getString("mail_server", "http://192.168.0.106")
				+ "/livesync/Email/SendMail";
		// No existence check is made here. FileBody reads the file only when the request body is
		// written during execute.
		File file = new File(exportPath);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httppost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("File", new FileBody(file));
			reqEntity.addPart("AppKey", new StringBody("YOUR_APP_KEY"));
			reqEntity.addPart("Title", new StringBody("title of mail"));
			reqEntity.addPart("Body", new StringBody("its body"));
			httppost.setEntity(reqEntity);
			// The response is only written to the debug log, and the method returns nothing that
			// reports the outcome.
			HttpResponse response = httpclient.execute(httppost, localContext);
			Log.d("response ", "" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
