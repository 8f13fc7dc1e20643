/*
 * Registers a member's mobile number with a remote service, then moves on to code entry. onCreate
 * picks a random number from 0 to 999 and binds the three input fields. A click checks
 * connectivity and starts RegisterMember, which sends the number and the random value in a GET
 * request and reads a JSON "status". A status of "true" stores the name, number and email in the
 * registration table with status '0', then opens PromoCheckActivity with the random value as the
 * expected code. Other outcomes show a toast and stay on this screen.
 */
package com.valdenia.election.registration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valdenia.election.DBConnection;
import com.valdenia.election.MainActivity;
import com.valdenia.election.mail.ConnectionDetector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import nashik.uddhav.nimse.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRegistration extends ActionBarActivity {

	private ProgressDialog mProgressDialog;
	EditText nameVal,numberVal,emailidVal;
	/**
	 * Read once in onCreate as the fields' editable buffers. Later typing therefore shows up when
	 * toString is called on them during the request.
	 */
	CharSequence name,number,emailid;
	private DBConnection con;
	private SQLiteDatabase db;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * The random value that is sent with the request and later passed on as the code the user must
	 * enter.
	 */
	int randromNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_registration);
		SecureRandom rand = new SecureRandom();
		// nextInt(1000) yields 0 to 999, so a value such as 42 is sent as "42" with no leading
		// zeros.
		randromNo=rand.nextInt(1000);

		nameVal=(EditText) findViewById(R.id.name);
		numberVal=(EditText) findViewById(R.id.number);
		emailidVal=(EditText) findViewById(R.id.emailid);

		name=nameVal.getText();
		number=numberVal.getText();
		emailid=emailidVal.getText();

		// Configured once here. RegisterMember shows it in onPreExecute and dismisses it in
		// onPostExecute.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Wait...Validation code sending on your mobile");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Connectivity is checked again on every click. Without a connection, only the alert is shown
	 * and no request is made.
	 */
	public void RegisterUser(View v) {

		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// The empty string argument is not read by doInBackground.
			new RegisterMember().execute("");
		} else {
			showAlertDialog(MemberRegistration.this, "No Internet Connection", "You don't have internet connection.", false);
		}
	}

	public void onSkip(View v) {
		Intent i=new Intent(MemberRegistration.this,MainActivity.class);
		startActivity(i);
		finish();
	}

	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// The listener does nothing, so pressing OK just closes the dialog, which is the default
		// for AlertDialog buttons.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}


	private class RegisterMember extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// The number text is joined into the query without encoding. For example, number 12345
			// and randromNo 42 give MobileNo=12345&AppKey=42.
			String url="http://api.example/api/mlaservices/RegisterMobile?MobileNo="+number+"&AppKey="+randromNo;
			URL _url = null;
			String result;
			try {
				_url = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			try {
				URLConnection conn = _url.openConnection();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1000];
				int len = 0;
				// Copies the response in chunks of up to 1000 bytes until read returns -1 at the
				// end of the stream.
				while((len = is.read(buffer)) != -1){
					bos.write(buffer,0,len);
				}
				is.close();
				// Decodes the bytes with the platform's default charset.
				result = new String(bos.toByteArray());
				JSONObject jObj = null;
				try {
					jObj = new JSONObject(result);
					// A missing "status" key throws JSONException and leads to the "Connection
					// Problem" toast. The check below is an exact, case-sensitive string match.
					String success = jObj.getString("status");
					if(success.equals("true"))
					{
						con=new DBConnection(getApplicationContext());
						db=con.openDataBase();
						// The values are bound as arguments. The fourth column starts at '0',
						// which PromoCheckActivity later changes to '1' once the code matches.
						db.execSQL("insert into registration values (?,?,?,'0')", new Object[]{name.toString(), number.toString(), emailid.toString()});
						Log.w("Query", "insert into registration values ('"+name+"','"+number+"','"+emailid+"','0')");
						db.close();

						// Reached only after the row has been inserted and the database closed.
						onNext();	
					}
					else{
						// Any status other than "true" stores nothing and only shows a failure
						// toast.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getBaseContext(), "Registration Failed", Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (JSONException e) {
					// toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getBaseContext(), "Connection Problem", Toast.LENGTH_LONG).show();
						}
					});
				}

			} catch (IOException e) {
				// Covers connection and read failures. The user sees "Unable To Connect Server"
				// and stays on this screen.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), "Unable To Connect Server", Toast.LENGTH_LONG).show();
					}
				});
			}
			// The result is always null, and onPostExecute uses it only to pass to super after
			// dismissing the dialog.
			return null;
		}
	}

	/**
	 * Does the same request, parse and insert steps as RegisterMember, but on the calling thread.
	 * It acts only on a "true" status.
	 */
	private void registerMember(String url){
		URL _url = null;
		String result;
		try {
			_url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			URLConnection conn = _url.openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1000];
			int len = 0;
			while((len = is.read(buffer)) != -1){
				bos.write(buffer,0,len);
			}
			result = new String(bos.toByteArray());
			JSONObject jObj = null;
			try {
				jObj = new JSONObject(result);
				String success = jObj.getString("status");
				if(success.equals("true"))
				{

					con=new DBConnection(getApplicationContext());
					db=con.openDataBase();
					db.execSQL("insert into registration values (?,?,?,'0')", new Object[]{name.toString(), number.toString(), emailid.toString()});
					Log.w("Query", "insert into registration values ('"+name+"','"+number+"','"+emailid+"','0')");
					db.close();

					onNext();	

				}

			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), "Connection Problem", Toast.LENGTH_LONG).show();			
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Passes randromNo as a string extra under "code", which PromoCheckActivity compares against
	 * the text the user types. finish keeps Back from returning here.
	 */
	public void onNext(){
		Intent i=new Intent(MemberRegistration.this,PromoCheckActivity.class);
		i.putExtra("code", randromNo+"");
		startActivity(i);
		finish(); 
	}

}
