/*
 * Lets the user pick a database backup file, checks it against the current app's info, and then
 * carries locally edited voter fields into it before restoring. selectFile opens a file chooser.
 * Its result starts AnalyzeTask, which has con copy the chosen file and then reads the file's
 * identity through getBackupInformation. Only a passing check shows the restore button, which
 * starts UpdateTask. UpdateTask saves a timestamped backup of the current database, copies edited
 * voter fields into the update database in one transaction, then calls restore on an update
 * connection. The volatile stop flag is shared between onPause and the copy loop.
 */
package com.valdenia.election.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.DBConnectionForBackup;
import com.valdenia.election.DBConnectionForUpdate;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.fileexplorer.FileChooser;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import nashik.uddhav.nimse.R;

public class ListUpdateActivity extends BaseActivity {

	private TextView updateFileName;
	private TextView updateAnalysis;
	private DBConnectionForUpdate con;
	private Button restore;
	/**
	 * Written on the UI thread by onPause and restore, and read by the UpdateTask loop on a
	 * background thread; volatile makes each write visible there.
	 */
	public volatile boolean stop;
	/**
	 * Stays null until the first restore, which is how onPause tells whether a copy may be
	 * running.
	 */
	public AsyncTask<String, String, String> updateTask;
	/**
	 * Request code that onActivityResult matches to recognise the chooser's answer.
	 */
	private static int RESULT_SELECT_FILE = 1;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_list);
		setActionBarTitle(getResources().getString(R.string.label_update),
				R.layout.titleview);
		updateFileName = (TextView) findViewById(R.id.updateFileName);
		updateAnalysis = (TextView) findViewById(R.id.updateAnalysis);
		restore = (Button) findViewById(R.id.restore);

		// One dialog serves both tasks: each shows it before running and dismisses it afterwards,
		// and UpdateTask rewrites its text as rows are copied.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Updating...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Hidden until AnalyzeTask accepts a file, so a restore cannot start on an unchecked
		// backup.
		restore.setVisibility(View.GONE);
		con = new DBConnectionForUpdate(getApplicationContext());
	}

	public void selectFile(View view) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FileChooser.class);
		// The chooser starts at the root of external storage and returns the folder and file name
		// as separate extras.
		i.putExtra("currentpath", Environment.getExternalStorageDirectory()
				+ "/");
		startActivityForResult(i, RESULT_SELECT_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SELECT_FILE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("GetPath");
					String fileName = data.getStringExtra("GetFileName");
					updateFileName.setText(fileName);
					AnalyzeTask analyzeTask = new AnalyzeTask();
					// Folder and name are joined with a slash, so folder /sdcard/x and name a.db
					// give /sdcard/x/a.db.
					analyzeTask.execute(path + "/" + fileName);
				}
			}
		}
	}

	private class AnalyzeTask extends AsyncTask<String, Void, String> {
		private String message;
		private String bname = "";

		/**
		 * The returned string is ignored: the outcome travels in message, which onPostExecute
		 * reads after this returns.
		 */
		protected String doInBackground(String... options) {
			bname = new File(options[0]).getName();
			System.out.println("FilePath : " + options[0]);
			try {
				// The copy must come first, because getBackupInformation reads through a
				// DBConnectionForUpdate, the same kind of connection that received the file.
				con.copyBackupFile(options[0]);
				AppInfoBean updateInfo = getBackupInformation();
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				print(telephonyManager.getDeviceId());
				// Checks run in order and the first failure sets message: unreadable backup, then
				// a different prabhagno, then a different application id, then yaditype.
				if (updateInfo == null) {
					message = "Backup File Invalid : Error1";
				} else if (!appInfo.getPrabhagno().equals(
						updateInfo.getPrabhagno())) {
					message = "Ward Number Does Not Match";
				} else {
					// The backup's yaditype must be strictly greater than the current one. With a
					// current value of 1, a backup of 2 passes, while 1 or 0 is rejected. A
					// non-numeric value throws here, and the catch reports it.
					int pydi = Integer.parseInt(appInfo.getYadiType());
					int uydi = Integer.parseInt(updateInfo.getYadiType());
					if (!appInfo.getApplicationid().equals(
							updateInfo.getApplicationid())) {
						message = "Invalid Application Id In Backup";
					} else if (pydi >= uydi) {
						message = "Invalid Yaditype To Update";
					} else {
						message = "Update File Valid";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "Backup File Invalid : " + e.getMessage();
			}
			return "success";
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			updateFileName.setText(bname);
			updateAnalysis.setText(message);
			// Only this exact string reveals the restore button, so it must match the text set in
			// doInBackground. Any other result hides it again.
			if ("Update File Valid".equals(message)) {
				restore.setVisibility(View.VISIBLE);
			} else {
				restore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the backup's identity into a fresh bean with one query per table, taking only the
	 * first row of each; a table with no rows leaves those fields unset. langpref prefixes the
	 * localized column names, so a prefix of x reads xnishani aliased back to nishani. Any
	 * exception makes the whole result null, which AnalyzeTask treats as an invalid file.
	 */
	private AppInfoBean getBackupInformation() {
		AppInfoBean appInfo = new AppInfoBean();
		try {
			DBConnectionForUpdate con = new DBConnectionForUpdate(
					getApplicationContext());
			SQLiteDatabase db = con.openDataBase();
			String langpref = getLanuagePrefix(getApplicationContext());
			String query = "select applicationid,prabhagno,"
					+ langpref
					+ "nishani nishani from applicationinfo a,electiontype e where a.electiontype=e.electionType";
			Cursor cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setApplicationid(cur.getString(cur
						.getColumnIndex("applicationid")));
				appInfo.setPrabhagno(cur.getString(cur
						.getColumnIndex("prabhagno")));
				appInfo.setNishani(cur.getString(cur.getColumnIndex("nishani")));
			}
			query = "select " + langpref + "yaditype yadiname,yaditype from yadiinfo";
			cur.close();
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setYadiInfo(cur.getString(cur
						.getColumnIndex("yadiname")));
				appInfo.setYadiType(cur.getString(cur
						.getColumnIndex("yaditype")));
			}

			query = "SELECT " + langpref
					+ "electionname electionname from electioninfo";
			cur.close();
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setElectionname(cur.getString(cur
						.getColumnIndex("electionname")));
			}

			query = "SELECT cpuid  FROM activation";
			cur.close();
			cur = db.rawQuery(query, null);
			if (cur != null && cur.moveToFirst()) {
				appInfo.setCpuid(cur.getString(cur.getColumnIndex("cpuid")));
			}
			cur.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}

	public void restore(View view) {
		// A pause of an earlier task set stop; this task starts with it clear.
		stop = false;
		updateTask = new UpdateTask();
		// The argument becomes the prefix of the safety backup's file name.
		updateTask.execute("Autobackup");
	}

	/**
	 * Returns the safety backup's path when all steps finish, and null after a stop or an
	 * exception.
	 */
	public class UpdateTask extends AsyncTask<String, String, String> {
		private String bname;
		private String homedir;

		@Override
		protected void onProgressUpdate(String... progress) {
			// Each copied row publishes its SrNo, so the dialog reads, for example, Updating 42.
			mProgressDialog.setMessage("Updating " + progress[0]);
		}

		@Override
		protected String doInBackground(String... backupName) {
			try {

				DBConnectionForBackup con = new DBConnectionForBackup(
						getApplicationContext());
				Format formatter = new SimpleDateFormat(
						"E_dd_MM_yyyy_hh_mm_ss_a");
				Calendar now = Calendar.getInstance();
				// The pattern gives day name, date and 12-hour time with AM/PM, so runs started in
				// different seconds get distinct names.
				bname = backupName[0] + "_" + formatter.format(now.getTime());
				homedir = Environment.getExternalStorageDirectory()
						+ "/election/backup/autobackups";
				// mkdirs creates the whole folder chain if any part is missing.
				new File(homedir).mkdirs();
				con.backupDatabase(homedir + "/" + bname);
				// backupDatabase only prints a failed copy: without the backup nothing is changed.
				if (!new File(homedir + "/" + bname).exists())
					return null;
				
				SQLiteDatabase odb = new DBConnection(getApplicationContext())
						.openDataBase();
				SQLiteDatabase udb = new DBConnectionForUpdate(
						getApplicationContext()).openDataBase();
				// Reads only rows with something edited: a non-empty mrut, mobno or prabhavshali,
				// or a color other than White.
				Cursor cur = odb
						.rawQuery(
								"SELECT SrNo,mrut,mobno,color,prabhavshali FROM voters where  mrut!='' or  mobno!='' "
										+ "or  color!='White' or  prabhavshali!=''",
								null);
				udb.beginTransaction();
				String sql = "update voters set mrut=?,mobno=?,color=?,prabhavshali=? where prarupid=?";
				// The statement is compiled once and rebound for every row.
				SQLiteStatement insert = udb.compileStatement(sql);
				if (cur != null && cur.moveToFirst()) {
					do {
						String srno = cur.getString(0);
						insert.bindString(1, cur.getString(1));
						insert.bindString(2, cur.getString(2));
						insert.bindString(3, cur.getString(3));
						insert.bindString(4, cur.getString(4));
						// SrNo from the current database is matched against prarupid in the update
						// database.
						insert.bindString(5, srno);
						insert.execute();
						publishProgress(srno);
					} while (cur.moveToNext() && !stop);
				}
				cur.close();
				odb.close();
				// A pause stops the loop: the rows copied so far are rolled back and nothing is
				// restored.
				if (stop) {
					udb.endTransaction();
					udb.close();
					return null;
				}
				udb.setTransactionSuccessful();
				udb.endTransaction();
				udb.close();
				// Called only after the copied edits are committed and both databases are closed.
				new DBConnectionForUpdate(getApplicationContext()).restore();

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// onPostExecute only tests this path for null.
			return homedir + "/" + bname;
		}

		public void stop12() {
			stop = true;
		}

		protected void onPreExecute() {
			if (!ListUpdateActivity.isExternalStorageAvailable()
					|| isExternalStorageReadOnly()) {
				Log.e("", "Storage not available or read only");
			}
			mProgressDialog.setMessage("Updating...");
			mProgressDialog.show();
		}

		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Resets the text so the next analysis spinner does not show a leftover row number.
			mProgressDialog.setMessage("Analyzing...");
			// A null result is an update that failed or was stopped, and nothing was restored.
			updateAnalysis.setText(result == null ? "Data Restore Failed" : "Data Restored Successfully");
		}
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

	/**
	 * Sets stop only once a restore has been started; it ends the copy loop rather than cancelling
	 * the AsyncTask itself.
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BackPressed");
		if (updateTask != null) {
			stop = true;
		}
	}

}
