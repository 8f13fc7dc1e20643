/*
 * Lets the user pick a backup file, checks it against the running app's settings, and restores it
 * only after saving an automatic backup of the current data. selectFile opens a file chooser, and
 * onActivityResult hands the chosen path to AnalyzeTask. AnalyzeTask copies the file through the
 * shared con, reads its info tables, and compares ward number, application id and yadi type with
 * the inherited appInfo. Only a full match reveals the restore button, whose handler runs
 * BackupTask. Both tasks share one progress dialog, whose message BackupTask changes and then
 * resets.
 */
package com.valdenia.election.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnectionForBackup;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.fileexplorer.FileChooser;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import nashik.uddhav.nimse.R;

public class RestoreActivity extends BaseActivity {

	private TextView backupFileName,backupAnalysis;
	private ProgressDialog mProgressDialog;
	private DBConnectionForBackup con;
	/**
	 * Request code that onActivityResult matches to recognise the file chooser's reply.
	 */
	private static int RESULT_SELECT_FILE = 1;
	private Button restore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore1);
		setActionBarTitle(getResources().getString(R.string.label_restore),R.layout.titleview);
		backupFileName=(TextView) findViewById(R.id.backupFileName);
		backupAnalysis=(TextView) findViewById(R.id.backupAnalysis);
		restore=(Button) findViewById(R.id.restore);

		// With indeterminate set and the spinner style, the dialog shows no progress numbers, so
		// it only signals that a task is running.
		mProgressDialog= new ProgressDialog(this);
		mProgressDialog.setMessage("Analyzing...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Hidden until AnalyzeTask reports the exact valid-backup message.
		restore.setVisibility(View.GONE);

		// Shared with AnalyzeTask, which copies the chosen file through this connection.
		con=new DBConnectionForBackup(getApplicationContext());

	}
	public void selectFile(View view)
	{
		// Created first so that the chooser's start folder exists.
		File mPath = new File(Environment.getExternalStorageDirectory() + "/election");
		if(!mPath.exists())
		{
			mPath.mkdirs();
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),FileChooser.class);
		intent.putExtra("currentpath", Environment.getExternalStorageDirectory()+"/election");
		startActivityForResult(intent, RESULT_SELECT_FILE);
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SELECT_FILE) {
			if (resultCode == RESULT_OK) {

				if (data != null) {

					String path = data.getStringExtra("GetPath");
					String filename = data.getStringExtra("GetFileName");
					
					backupFileName.setText(filename);
					
					// The chooser returns the folder and the name separately, so they are joined
					// here; for example "/sdcard/election" and "b.db" give
					// "/sdcard/election/b.db".
					new AnalyzeTask().execute(path+"/"+filename);

				}
			}
		}
	}


	/**
	 * Reads the first row of applicationinfo, yadiinfo and electioninfo from whatever openDataBase
	 * opens, which AnalyzeTask calls right after copyBackupFile. An empty table leaves its fields
	 * unset, and any exception returns null, which the caller reports as Error1.
	 */
	private  AppInfoBean getBackupInformation()
	{
		AppInfoBean appInfo=new AppInfoBean();
		try
		{
			DBConnectionForBackup con = new DBConnectionForBackup(
					getApplicationContext());
			SQLiteDatabase db = con.openDataBase();
			String langpref = getLanuagePrefix(getApplicationContext());
			// For Application Info
			String query = "select applicationid,prabhagno from applicationinfo";
			Cursor cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setApplicationid(cur.getString(cur.getColumnIndex("applicationid")));
				appInfo.setPrabhagno(cur.getString(cur.getColumnIndex("prabhagno")));
			}
			// For yadi info
			query = "select " + langpref + "yaditype yadiname,yaditype from yadiinfo";
			cur.close();
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setYadiInfo(cur.getString(cur.getColumnIndex("yadiname")));
				appInfo.setYadiType(cur.getString(cur.getColumnIndex("yaditype")));
			}
			query = "SELECT " + langpref + "electionname electionname from electioninfo";
			cur.close();
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setElectionname(cur.getString(cur.getColumnIndex("electionname")));
			}
			cur.close();
			db.close();
		}catch (Exception ex) {
			ex.printStackTrace();
			appInfo=null;
		}
		return appInfo;
	}

	private class AnalyzeTask extends AsyncTask<String, Void, String>       
	{

		private String message;
		private String bname="";
		@Override
		protected String doInBackground(String... options) 
		{
			File file=new File(options[0]);
			// Stored for onPostExecute, which runs on the UI thread and puts the name back into
			// backupFileName.
			bname=file.getName();
			System.out.println("FilePath : "+options[0]);
			try
			{

				con.copyBackupFile(options[0]);
				AppInfoBean backupInfo= getBackupInformation();
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				print(telephonyManager.getDeviceId());
				// The checks run in order and the first mismatch sets the message. A null field in
				// backupInfo makes equals return false, so it counts as a mismatch. A null field
				// in appInfo throws instead and ends in the catch below.
				if(backupInfo==null)
					message="Backup File Invalid : Error1";
				else if(!appInfo.getPrabhagno().equals(backupInfo.getPrabhagno()))
					message="Ward Number Does Not Match";
				else if(!appInfo.getApplicationid().equals(backupInfo.getApplicationid()))
					message="Invalid Application Id In Backup";
				else if(!appInfo.getYadiType().equals(backupInfo.getYadiType()))
					message="YadiType does no match";
				else
					message="Backup File Valid";
			}
			catch (Exception e){e.printStackTrace();message="Backup File Invalid : "+e.getMessage();}

			// Always returns "success": onPostExecute reads the outcome from message, not from
			// this value.
			return "success";
		}


		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}


		@Override
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			backupFileName.setText(bname);
			backupAnalysis.setText(message);
			// This must stay the exact text set in doInBackground, or the restore button never
			// appears. Any other result hides it again.
			if("Backup File Valid".equals(message))
				restore.setVisibility(View.VISIBLE);
			else
				restore.setVisibility(View.GONE);
		}
	}

	private class BackupTask extends AsyncTask<String, Void, String>       
	{
		private String bname;
		private String homedir;
		@Override
		protected String doInBackground(String... name) 
		{

			try{

				DBConnectionForBackup con=new DBConnectionForBackup(getApplicationContext());
				// Produces names such as "Autobackup_" followed by the day name, date, 12-hour
				// time to the second and AM/PM, so backups taken in different seconds get
				// different files.
				Format formatter = new SimpleDateFormat("E_dd_MM_yyyy_hh_mm_ss_a");
				Calendar calendar = Calendar.getInstance();
				bname=name[0]+"_"+formatter.format(calendar.getTime());

				homedir=Environment.getExternalStorageDirectory()+"/election/backup/autobackups";
				File file =new File(homedir);
				if(!file.exists())
					file.mkdirs();
				con.backupDatabase(homedir+"/"+bname);
				// backupDatabase only prints a failed copy: without the backup nothing is restored.
				if(!new File(homedir+"/"+bname).exists())
					return null;

				// Reached only when the safety copy exists on disk, so current data is kept before
				// it is overwritten.
				con.restore();

			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return homedir+"/"+bname;
		}


		@Override
		protected void onPreExecute() {

			// If this cancels the task, the dialog is still shown below. The task then ends
			// through onCancelled, which dismisses the dialog and reports failure.
			if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
				Log.e("", "Storage not available or read only");
				cancel(false);
			}
			mProgressDialog.setMessage("Restoring...");
			mProgressDialog.show();
		}

		@Override
		protected void onCancelled() {
			// Reuses the null-result path so that a cancelled task dismisses the dialog and
			// reports failure.
			onPostExecute(null);
		}


		@Override
		protected void onPostExecute(String result) 
		{
			mProgressDialog.dismiss();
			// Restores the text AnalyzeTask expects, because the dialog is shared.
			mProgressDialog.setMessage("Analyzing...");
			// A null result is a restore that failed or did not run.
			backupAnalysis.setText(result==null ? "Data Restore Failed" : "Data Restored Successfully");
		}
	}

	public  void restore(View view)
	{
			// "Autobackup" becomes the prefix of the timestamped safety-copy name.
			new BackupTask().execute("Autobackup");


	}	
	/**
	 * True only for the read-only mounted state. Any other state, including unmounted, returns
	 * false.
	 */
	static public boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when storage is mounted read-write. BackupTask also checks the read-only case to
	 * decide whether to cancel.
	 */
	static public boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	

}
