package com.valdenia.election.data;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.valdenia.election.DBConnection;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.election.model.Booths;
import com.valdenia.election.searchvoter.VoterDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * On each start, this checks the server for a newer voter list and a newer APK, using two
 * independent tasks.
 */
public class DataUpdateCheckService extends Service {
  /** indicates how to behave if the service is killed */
  int mStartMode;
  /** interface for clients that bind */
  IBinder mBinder;
  /** indicates whether onRebind should be used */
  boolean mAllowRebind;
  public int listType;
  public String updateType;
  private int curVersion;
  private AppInfoBean appInfo;
  private String tag="DataUpdateCheckService";
  /** Called when the service is being created. */
  @Override
  public void onCreate() {
  }
  
  /** The service is starting, due to a call to startService() */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
	  System.out.println("Service Started");
	  try {
		// curVersion is compared with the remote APK version. If the lookup fails it stays 0, so
		// any positive remote version opens the store page.
		curVersion = getPackageManager().getPackageInfo(
				  getApplicationContext().getApplicationContext()
				  .getPackageName(), 0).versionCode;
		  Log.i(tag,"curVersion : "+ curVersion);
	} catch (PackageManager.NameNotFoundException e1) {
		e1.printStackTrace();
	}
	  // Both tasks build their URLs from appInfo, so it must be loaded before they start.
	  appInfo = VoterDao.getApplicationInformation(getApplicationContext());
		Log.i(tag,"ListType : "+appInfo.getYadiType());
		new UpdateCheckTask().execute();
		new UpdateCheckTaskApk().execute();
	  
	  // mStartMode is never assigned here, so this returns 0.
	  return mStartMode;
  }
  /** A client is binding to the service with bindService() */
  @Override
  public IBinder onBind(Intent intent)
  {
	// mBinder is never assigned, so binding returns null.
	return mBinder;
  }
  /** Called when all clients have unbound with unbindService() */
  @Override
  public boolean onUnbind(Intent intent) 
  {
     return mAllowRebind;
  }
  /** Called when a client is binding to the service with bindService()*/
  @Override
  public void onRebind(Intent intent) 
  {
  }
  /** Called when The service is no longer used and is being destroyed */
  @Override
  public void onDestroy() 
  {
  }
  private class UpdateCheckTask extends AsyncTask<URL, Integer, Integer> {
		@Override
		protected Integer doInBackground(URL... urls) {
			try {
				URL url = new URL( "https://demo.vendor.example/app/demo/election/"+appInfo.getPrabhagno()+"/"+appInfo.getApplicationid()+"/update.txt");
				url.openConnection();
				InputStream is = url.openStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String txt = br.readLine();
				br.close();
				// format is "<listType>:<updateType>"
				String[] parts = txt.split(":");
				listType = Integer.parseInt(parts[0]);
				updateType = parts[1];
			} catch (ConnectException e) {
				// -1 marks an unreachable server. Any other IOException, or an empty or non-numeric
				// answer, leaves listType at its previous value, which starts at 0.
				listType = -1;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				listType = -1;
				e.printStackTrace();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}

			return listType;
		}

		@Override
		protected void onPostExecute(Integer listType) {
			Log.i(tag,"UpdateListType : "+listType);
			// Both 0 and -1 mean no action is taken.
			if (listType != 0 && listType!=-1) {
				VoterDao dao = new VoterDao(getApplicationContext());
				ArrayList<Booths> booths = dao.getBoothsForUpdate();
				boolean update = false;
				for (int i = 0; i < booths.size(); i++) {
					// One booth whose yaditype is below the remote listType is enough. For
					// example, booths at 2 and 3 with a remote value of 3 trigger an update.
					if (booths.get(i).getYaditype() < listType) {
						update = true;
					}
				}
				if (update) {
					Log.i(tag,"Update Available");
					Intent myIntent = new Intent(getBaseContext(),ListUpdateActivityOnline.class);
					// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getApplication().startActivity(myIntent);
				} else {
					Log.i(tag,"No Update");
					DBConnection con = new DBConnection(getApplicationContext());
					SQLiteDatabase db;
					db = con.openDataBase();
					// When no booth is behind, every yadiinfo row gets the remote listType.
					db.execSQL("update yadiinfo set yaditype=" + listType);
					db.close();
					con.close();
					// update listType
				}
			}

		}
 }
  private class UpdateCheckTaskApk extends AsyncTask<URL, Integer, Integer> {
		private int newVersion;

		@Override
		protected Integer doInBackground(URL... urls) {
			try {
				URL url = new URL(  "https://demo.vendor.example/app/demo/election/"+appInfo.getPrabhagno()+"/"+appInfo.getApplicationid()+"/update_apk.txt");
				url.openConnection();
				InputStream is = url.openStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String txt = br.readLine();
				br.close();
				// The file holds a single integer version code on its first line.
				newVersion = Integer.parseInt(txt);
			} catch (ConnectException e) {
				newVersion = -1;
				e.printStackTrace();
			} catch (UnknownHostException e) {
				newVersion = -1;
				e.printStackTrace();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}

			return newVersion;
		}

		@Override
		protected void onPostExecute(Integer newVersion) {
			Log.i(tag, "newVersion : " + newVersion);
			if (newVersion != 0 && newVersion!=-1) {
				// The store page opens only when the remote version code is strictly greater than
				// the installed one.
				if (newVersion > curVersion) {
					Log.i(tag, "APK Update");
					// Open the store page of this app
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The market: scheme hands this package's details page to the store app.
					marketIntent.setData(Uri.parse("market://details?id="
							+ getApplicationContext()
							.getApplicationContext().getPackageName()));
					startActivity(marketIntent);
				}
			}

		}
	}
}
