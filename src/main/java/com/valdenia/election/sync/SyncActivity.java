/*
 * Synchronises voting status with a web service for the booths returned by getBoothsForUpdate.
 * onCreate loads those booths and the device id, then starts DownSyncTask, which fetches each
 * booth's voted data and applies it locally. When that succeeds, onPostExecute either stops for
 * the "arealeader" user type or chains UpSyncTask, which sends each booth's locally voted ids with
 * the device id. Both tasks share allowed_booths, voterDao and the progress bar, and report their
 * outcome as result strings checked on the UI thread.
 */
package com.valdenia.election.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.model.Booths;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.ws.BaseWSSync;
import com.valdenia.election.ws.WSParameters;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

public class SyncActivity extends BaseActivity {

	private VoterDao voterDao;
	private ArrayList<Booths> allowed_booths;
	private Context context;
	private TextView syncStatus;
	private String imei;
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sync);
		setActionBarTitle("Sync",R.layout.titleview);
		syncStatus = (TextView) findViewById(R.id.syncStatus);
		progress = (ProgressBar) findViewById(R.id.syncProgress);
		context = getApplicationContext();
		voterDao = new VoterDao(getApplicationContext());
		// Loaded once here and read by both tasks, so booth changes made while the screen is open
		// are not picked up.
		allowed_booths = new VoterDao(getApplicationContext()).getBoothsForUpdate();
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE ));
		// This device id is sent as the Imei parameter on every upload call.
		imei = telephonyManager.getDeviceId();
		new DownSyncTask().execute();
	}
	
	private class DownSyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... para) {
			String result = "";
			for(int i=0;i<allowed_booths.size();i++){
				Booths b = allowed_booths.get(i);
				BaseWSSync ws = new BaseWSSync(context);
				ArrayList<WSParameters> parameters = new ArrayList<WSParameters>();
				parameters.add(new WSParameters("assemblyno",b.getAssemblyno()));
				parameters.add(new WSParameters("boothno",b.getBoothno()));
				Object response = ws.invokeService("getvotedmobile", parameters);
				// The first booth with no response ends the loop. Booths after it are not fetched,
				// but updates already applied for earlier booths remain.
				if(response == null){
					result = "nerror";
					return result;
				}
				else if(!(response.toString().equals("NA"))){
					voterDao.updateVoted(response.toString());
				}
			}
			return "success";
		}
		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.GONE);
			if (result.equals("nerror")) {
				Toast.makeText(getApplicationContext(), "Unable To Connect Server", Toast.LENGTH_LONG).show();
			}
			else{
				// Only the usertype resource string decides whether local voted data is uploaded.
				// "arealeader" stops after downloading.
				if(getString(R.string.usertype).equals("arealeader")){
					syncStatus.setText("Sync Complete");
				}
				else{
					new UpSyncTask().execute();
				}
			}
		}
		
	}
	private class UpSyncTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... para) {
			// A failed booth's error overwrites this result, and a later booth's "true" does not
			// clear it. A response other than null, "Access Blocked" or "true" leaves it as it was.
			String result ="success";
			
			for(int i=0;i<allowed_booths.size();i++){
				Booths b = allowed_booths.get(i);
				// Read per booth, just before that booth's upload call.
				String voted = voterDao.getVoted(b);
				BaseWSSync ws = new BaseWSSync(context);
				ArrayList<WSParameters> parameters = new ArrayList<WSParameters>();
				System.out.println("ids : "+voted);
				parameters.add(new WSParameters("assemblyno",b.getAssemblyno()));
				parameters.add(new WSParameters("ids",voted));
				parameters.add(new WSParameters("Imei",imei));
				// Unlike the download, a failed booth does not stop this loop, so every booth is
				// still attempted.
				Object response = ws.invokeService("setvotedmob", parameters);
				System.out.println("response :"+response);
				if(response == null){
					result = "nerror";
				}
				else if(response.toString().equals("Access Blocked")){
					result = "aerror";
				}
				else if(response.toString().equals("true") && result.equals("success")){
					result = "success";
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.GONE);
			System.out.println("result : "+result);
			// The result holds only the last error set in the loop. For example, a connection
			// failure followed by a blocked booth shows the blocked message.
			if (result.equals("nerror")) {
				Toast.makeText(getApplicationContext(), "Unable To Connect Server", Toast.LENGTH_LONG).show();
			}
			else if (result.equals("aerror")) {
				Toast.makeText(getApplicationContext(), "Access Blocked By Admin", Toast.LENGTH_LONG).show();
			}
			else{
				syncStatus.setText("Sync Complete");
			}
		}
	}
}
