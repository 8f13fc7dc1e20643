/*
 * Lets the user back up the app database to external storage under a name they type. The backUp
 * handler starts a background task with the typed name after a "Backup_" prefix. The task checks
 * storage state before it runs, then copies the database on a worker thread into a file in an
 * election/backup folder whose name ends in a timestamp. It reports either the path or a failure
 * in the status text. A cancelled run goes through the same reporting step with a null result, so
 * the spinner is dismissed on both paths.
 */
package com.valdenia.election.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnectionForBackup;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import nashik.uddhav.nimse.R;

@SuppressLint("SimpleDateFormat")
public class BackupActivity extends BaseActivity {
	private TextView backupAnalysis;
	private EditText backupName;
	ArrayAdapter<String> adapter;
	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		setTypeFace();
		setActionBarTitle(getResources().getString(R.string.label_backup),R.layout.titleview);
		
		backupName = (EditText) findViewById(R.id.backupName);

		backupAnalysis = (TextView) findViewById(R.id.backupAnalysis);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Wait ...");
		// The spinner is indeterminate, so it only shows that work is running and gives no
		// percentage.
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	public void backUp(View v) {
		// The field text is used as typed, so an empty field still gives a valid "Backup_" prefix
		// before the timestamp.
		new BackupTask().execute("Backup_"+backupName.getText().toString());
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/* Checks if external storage is mounted read-only */
	public static boolean isExternalStorageReadOnly() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}

	// Declared inside the activity so it can update the UI directly
	private class BackupTask extends AsyncTask<String, Void, String> {
		private String bname, homedir;
		@Override
		protected String doInBackground(String... backupName) {
			try {
				DBConnectionForBackup con = new DBConnectionForBackup(getApplicationContext());
				
				Format formatter = new SimpleDateFormat(
						"E_dd_MM_yyyy_hh_mm_ss_a");
				Calendar now = Calendar.getInstance();
				System.out.println("Now: " + formatter.format(now.getTime()));
				// The stamp is the day name, day, month, year, 12-hour time and AM/PM marker
				// joined by underscores, with no extension, so repeated backups with the same name
				// get distinct files.
				bname = backupName[0]+"_"+ formatter.format(now.getTime());
				homedir = Environment.getExternalStorageDirectory() + "/election/backup";
				File appDirectory = new File(homedir);
				appDirectory.mkdirs();
				con.backupDatabase(homedir + "/" + bname);
				// backupDatabase only prints a failed copy, so a missing file is the failure.
				if (!new File(homedir + "/" + bname).exists())
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// This is reached only when the copied file exists, so a non-null result always names
			// a written backup.
			return homedir + "/" + bname;
		}

		@Override
		protected void onPreExecute() {
			// before the backup begins, show a progress indicator
		    if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
		    	Log.e("", "Storage not available or read only");
		    	// Cancelling does not stop this method, so the dialog is still shown below, and
		    	// onCancelled dismisses it.
		    	cancel(false);
		    }
			mProgressDialog.show();
		}

		@Override
		protected void onCancelled() {
			// Routes a cancelled task through the failure report, which dismisses the dialog and
			// shows "Backup Failed".
			onPostExecute(null);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// A null result is a backup that was not written.
			backupAnalysis.setText(result == null ? "Backup Failed"
					: "Backup Completed Successfully" + "\n" + "Location : " + result);
		}
	}
}
