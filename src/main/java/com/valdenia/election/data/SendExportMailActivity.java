/*
 * Builds an export of the local election database as a ZIP file on external storage and mails it.
 * backupData turns the ticked list options into a comma-joined column string and, when a
 * connection is present, starts BackupTask. BackupTask writes a settings workbook and one voter
 * workbook per assembly and list number into the ZIP. It then calls sendSMS with the ZIP path,
 * which fetches mail settings from a web service in GetMailingDetails and hands them to
 * SendMailTaskViaGmail to send the file. The progress dialog built in onCreate is shown by
 * BackupTask and dismissed when the mail task finishes.
 */
package com.valdenia.election.data;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.mail.ConnectionDetector;
import com.valdenia.election.mail.Mail;
import com.valdenia.election.searchvoter.VoterDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nashik.uddhav.nimse.R;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SendExportMailActivity extends BaseActivity {
	/**
	 * backupData picks entries from this array by index while walking the checked positions, so
	 * its order is tied to the option list.
	 */
	String bcolumns[] = { "mrut", "mobno", "color", "prabhavshali", "castt" };
	private ListView backupListView;
	ArrayAdapter<String> adapter;
	private EditText exportName;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	private ProgressDialog mProgressDialog;
	VoterDao voterDao;
	/**
	 * Application id, sent as the appkey query parameter of the mail-settings request.
	 */
	String appsId;
	/**
	 * Registered-user text from VoterDao, passed to every Mail built by SendMailTaskViaGmail.
	 */
	String senderinfo="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senddata);
		setTypeFace();
		setActionBarTitle(getResources().getString(R.string.label_mail),R.layout.titleview);
		appsId=appInfo.getApplicationid();
		voterDao=new VoterDao(getApplicationContext());
		senderinfo=voterDao.getRegisterUserInfo();
		
		backupListView = (ListView) findViewById(R.id.backupListView);
		exportName = (EditText) findViewById(R.id.backupName);
		// The name field is hidden, yet BackupTask still reads its text as the prefix of the ZIP
		// name.
		exportName.setVisibility(View.INVISIBLE);
		String[] options = getResources().getStringArray(R.array.backup_options);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, options);
		backupListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		backupListView.setAdapter(adapter);
		// All options start ticked, so an untouched list exports every optional column.
		for (int i = 0; i < options.length; i++) {
			backupListView.setItemChecked(i, true);
		}
		// One dialog is shared: BackupTask shows it and SendMailTaskViaGmail dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Exporting...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Click handler that builds the column string for BackupTask. Example: with all five options
	 * ticked it becomes "id,SrNo,mrut,mobno,color,prabhavshali,castt"; BackupTask only tests this
	 * string with contains, so "id,SrNo" never changes a flag.
	 */
	public void backupData(View view) {
		SparseBooleanArray checked = backupListView.getCheckedItemPositions();
		String columnsString = "id,SrNo";
		// The loop walks the entries of the SparseBooleanArray; valueAt is false for a position
		// that was ticked and later unticked, so that entry adds nothing.
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				columnsString = columnsString + "," + bcolumns[i];
			}
		}
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection no export starts; only the alert is shown.
		if (isInternetPresent) {
			new BackupTask().execute(columnsString);
		} else {
			showAlertDialog(SendExportMailActivity.this, "No Internet Connection", "You don't have internet connection.", false);
		}

	}

	/**
	 * Success dialog whose Send Mail button checks the connection again and passes message to
	 * sendSMS, where it is used as the file path.
	 */
	private void setAlert(final String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Exported Successfully !!");
		adb.setMessage(message);

		adb.setPositiveButton("Send Mail", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					sendSMS(message);
				} else {
					showAlertDialog(SendExportMailActivity.this, "No Internet Connection", "You don't have internet connection.", false);
				}
				dialog.cancel();
			}
		});
		adb.setIcon(R.drawable.ic_launcher);
		adb.show();
	}

	/**
	 * Builds the export ZIP off the main thread from the column string in args[0], then requests
	 * the mail; exportPath is a field so the catch can reset it before the mail request.
	 */
	private class BackupTask extends AsyncTask<String, String, String> {
		private String bname;
		private String exportPath;
		private File file;

		@Override
		protected void onPreExecute() {
			// The message speaks of mail because the same dialog stays up until the mail task
			// dismisses it.
			mProgressDialog.setMessage("wait mail sending progress...");
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			try {

				// mkdirs creates the export folder if needed; its result is ignored, so a failure
				// surfaces as the FileOutputStream exception below.
				File flocation = new File(Environment.getExternalStorageDirectory() + "/election/export");
				flocation.mkdirs();
				DBConnection con = new DBConnection(getApplicationContext());

				SQLiteDatabase db = con.openDataBase();
				System.out.println("ColumnString : " + args[0]);

				// E_dd_MM_a gives weekday, day, month and AM/PM, e.g. "Mon_05_03_PM", so two
				// exports in the same half day get the same name and the later file overwrites the
				// earlier.
				Format formatter = new SimpleDateFormat("E_dd_MM_a");
				Calendar now = Calendar.getInstance();
				System.out.println("Now: " + formatter.format(now.getTime()));

				bname = exportName.getText().toString() + "_" + formatter.format(now.getTime());
				// With an empty name field this yields Export__Mon_05_03_PM.zip; the mail task
				// later rebuilds this path from the part after the last slash.
				exportPath = Environment.getExternalStorageDirectory() + "/election/export/Export_" + bname + ".zip";

				// open stream for writing ZIP file
				FileOutputStream fos = new FileOutputStream(exportPath);
				ZipOutputStream zos = new ZipOutputStream(fos);

				// The workbook goes into the ZIP as an entry, so fname serves only in log
				// messages.
				String fname = Environment.getExternalStorageDirectory() + "/election/export/Export.xls";
				HSSFWorkbook wb = new HSSFWorkbook();
				CellStyle cs = wb.createCellStyle();
				cs.setFillForegroundColor(HSSFColor.LIME.index);
				cs.setFillPattern(CellStyle.SOLID_FOREGROUND);

				// ExportSetting holds a header row of option names and a row of True/False flags
				// derived from args[0].
				Sheet sheet = wb.createSheet("ExportSetting");
				String[] column = new String[] { "castt", "color", "pattabadal", "karykartano", "mrut", "mobno", "family", "prabhavshali", "sa" };
				// column1 has eight flags against nine headers, so "sa" gets no value; indexes 2,
				// 3 and 6 are always False, and indexes 0, 1, 4, 5 and 7 are read again to build
				// each voter query. Example: "id,SrNo,mrut,mobno" gives
				// False,False,False,False,True,True,False,False.
				String[] column1 = new String[] { args[0].contains("castt") ? "True" : "False", args[0].contains("color") ? "True" : "False", "False", "False", args[0].contains("mrut") ? "True" : "False", args[0].contains("mobno") ? "True" : "False", "False",
						args[0].contains("prabhavshali") ? "True" : "False" };

				Row row = sheet.createRow(0);
				Cell cell;
				for (int j = 0; j < column.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(column[j]);
				}

				row = sheet.createRow(1);
				for (int j = 0; j < column1.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(column1[j]);
				}

				// applicationinfo stores appInfo's applicationid, prabhagno and registeredto
				// values, each row ending with an extra empty cell.
				sheet = wb.createSheet("applicationinfo");
				String[] columns = new String[] { "applicationid", "prabhagno", "registeredto", "sa" };
				row = sheet.createRow(0);

				for (int j = 0; j < columns.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(columns[j]);
				}
				cell = row.createCell(columns.length);
				cell.setCellValue("");

				row = sheet.createRow(1);
				column = new String[] { appInfo.getApplicationid(), appInfo.getPrabhagno(), appInfo.getRegisteredto(), "sa" };
				for (int j = 0; j < column.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(column[j]);
				}
				cell = row.createCell(column.length);
				cell.setCellValue("");

				// yadiinfo is copied whole: the header is the cursor's column names plus "sa", and
				// each row holds every column as a string followed by an empty cell.
				sheet = wb.createSheet("yadiinfo");
				String query = "SELECT * FROM yadiinfo";

				Cursor cur = db.rawQuery(query, null);
				columns = cur.getColumnNames();
				// Row 0 is the header, so data rows start at 1.
				int rownum = 1;

				row = sheet.createRow(0);
				for (int j = 0; j < columns.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(columns[j]);
				}
				cell = row.createCell(columns.length);
				cell.setCellValue("sa");

				if (cur != null)
					if (cur.moveToFirst()) {
						do {
							row = sheet.createRow(rownum++);
							int col = 0;
							for (col = 0; col < columns.length; col++) {
								cell = row.createCell(col);
								cell.setCellValue(cur.getString(cur.getColumnIndex(columns[col])));
							}
							cell = row.createCell(col);
							cell.setCellValue("");
						} while (cur.moveToNext());
					}

				// castt copies only rows with id above 0, in the same layout as yadiinfo.
				sheet = wb.createSheet("castt");
				query = "SELECT * FROM castt where id>0";

				// The yadiinfo cursor is closed just before it is replaced.
				cur.close();
				cur = db.rawQuery(query, null);
				columns = cur.getColumnNames();
				rownum = 1;
				row = sheet.createRow(0);
				for (int j = 0; j < columns.length; j++) {
					cell = row.createCell(j);
					cell.setCellValue(columns[j]);
				}
				cell = row.createCell(columns.length);
				cell.setCellValue("sa");

				if (cur != null)
					if (cur.moveToFirst()) {
						do {
							row = sheet.createRow(rownum++);
							int col = 0;
							for (col = 0; col < columns.length; col++) {
								cell = row.createCell(col);
								cell.setCellValue(cur.getString(cur.getColumnIndex(columns[col])));
							}
							cell = row.createCell(col);
							cell.setCellValue("");
						} while (cur.moveToNext());
					}

				// write sheets to zip
				file = new File(fname);
				FileOutputStream os = null;
				publishProgress("Writing");
				// The workbook is serialized to memory first and written as one ZIP entry; an
				// error here is only logged and the export continues with the voter files.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					wb.write(bos);
					Log.w("FileUtils", "Writing file" + file);
					ZipEntry entry = new ZipEntry("Export.xls");
					zos.putNextEntry(entry);
					zos.write(bos.toByteArray());
					zos.closeEntry();

				} catch (IOException e) {
					Log.w("FileUtils", "Error writing " + file, e);
				} catch (Exception e) {
					Log.w("FileUtils", "Failed to save file", e);
				} finally {
					try {
						if (null != os)
							os.close();
					} catch (Exception ex) {
					}
				}
				cur.close();
				
				// put each page in seperate xls file
				ArrayList<String> fileNames = new ArrayList<String>();
				// Each distinct assemblyno and yadino pair becomes one workbook; the pair is
				// stored as "assemblyno,yadino" and split back apart for the query and the entry
				// name.
				query = "select distinct assemblyno,yadino from voters";
				cur = db.rawQuery(query, null);
				if (cur != null)
					if (cur.moveToFirst()) {
						do {
							fileNames.add(cur.getString(0) + "," + cur.getString(1));
						} while (cur.moveToNext());
					}
				cur.close();

				for (int i = 0; i < fileNames.size(); i++) {
					HSSFWorkbook singlewb = new HSSFWorkbook();
					Sheet singlesheet = singlewb.createSheet("voters");
					// Thirteen headers against twelve selected columns, so "sa" heads the empty
					// cell each data row ends with.
					String column2[] = new String[] { "id", "assemblyno", "yadino", "srno", "mobno", "familyid", "pattabadal", "prabhavshali", "color", "mrut", "castid", "karykartano", "sa" };

					row = singlesheet.createRow(0);
					int j = 0;
					for (j = 0; j < column2.length; j++) {
						cell = row.createCell(j);
						cell.setCellValue(column2[j]);
					}
					cell = row.createCell(j);
					cell.setCellValue("");
					// A voter is kept when at least one ticked field is set: castid when not '0',
					// color when not 'white', and mrut, mobno or prabhavshali when not empty.
					String qnew = "select id,assemblyno,yadino,srno,mobno,familyid,pattabadal,prabhavshali,color,mrut,castid,karykartano from voters where (";

					if (column1[0].equals("True"))
						qnew += " castid!='0' or";

					if (column1[1].equals("True"))
						qnew += " color!='white' or";

					if (column1[4].equals("True"))
						qnew += " mrut!='' or";

					if (column1[5].equals("True"))
						qnew += " mobno!='' or";

					if (column1[7].equals("True"))
						qnew += " prabhavshali!='' or";

					qnew += ") and assemblyno=? and yadino=?";
					// Removes the dangling " or" before the closing parenthesis, e.g. "(
					// castid!='0' or color!='white' or)" becomes "( castid!='0' or color!='white'
					// )". With no option ticked the empty "()" becomes "(0)", which matches no voter.
					qnew = qnew.replace("or)", ")").replace("()", "(0)");
					// The pair is passed as bound arguments rather than spliced into the SQL text.
					cur = db.rawQuery(qnew, new String[] { fileNames.get(i).split(",")[0], fileNames.get(i).split(",")[1] });
					rownum = 1;
					if (cur != null)
						if (cur.moveToFirst()) {
							// Columns come from the cursor in select order, so data cells line up
							// under column2's first twelve headers.
							columns = cur.getColumnNames();
							do {
								row = singlesheet.createRow(rownum++);
								System.out.println("" + rownum + " : " + columns[4] + " : " + cur.getString(cur.getColumnIndex(columns[4])));
								for (j = 0; j < columns.length; j++) {
									cell = row.createCell(j);
									cell.setCellValue(cur.getString(cur.getColumnIndex(columns[j])));
								}
								cell = row.createCell(j);
								cell.setCellValue("");
							} while (cur.moveToNext());
						}
					cur.close();

					// Each voter workbook becomes its own entry; a pair with no matching voters
					// still gets a header-only file.
					ByteArrayOutputStream singlebos = new ByteArrayOutputStream();
					singlewb.write(singlebos);

					// The comma becomes "_" in the name, so the pair "12,3" becomes "12_3.xls".
					ZipEntry entry = new ZipEntry(fileNames.get(i).replace(",", "_") + ".xls");

					zos.putNextEntry(entry);
					zos.write(singlebos.toByteArray());
					zos.closeEntry();
				}
				// Closing zos writes the ZIP directory; if an exception skips this, the partial
				// file stays on disk and exportPath is set to null.
				zos.close();
				con.close();

			} catch (Exception e) {
				e.printStackTrace();
				exportPath = null;
			}
			// The mail request is issued even when the export threw. exportPath is then null, so
			// the mail task attaches nothing and reports "Email was not sent."
			sendSMS(exportPath);
			return exportPath;

		}

		protected void onPostExecute(Boolean connection) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Starts GetMailingDetails, which fetches the mail settings and then launches the sending task
	 * with path.
	 */
	public void sendSMS(String path) {
		new GetMailingDetails().execute(path);
	}

	private class GetMailingDetails extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... epath) {

			// appsId is appended unencoded as the appkey parameter.
			String url = "https://mailconfig.example/api/mlaservices/Emaildetails?appkey=" + appsId;
			getmailDetails(url, epath[0]);

			return null;
		}
	}

	/**
	 * The OK button has an empty handler, so pressing it just closes the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * Carries the server settings from getmailDetails to SendMailTaskViaGmail, together with the
	 * export path in epath.
	 */
	public static class sendMailToMember {
		String host;
		String port;
		String sport;
		String user;
		String pass;
		String from;
		String to;
		String epath;
		String password;

		sendMailToMember(String _host, String _port, String _sport, String _user, String _pass, String _from, String _to,String _epath) {
			this.host = _host;
			this.port = _port;
			this.sport = _sport;
			this.user = _user;
			this.pass = _pass;
			this.from = _from;
			this.to = _to;
			this.epath=_epath;
		}
	}

	/**
	 * Reads the whole response into memory in 1000-byte chunks, parses it as JSON and, when its
	 * From object has any keys, starts SendMailTaskViaGmail with those settings and the EmailTo
	 * recipient.
	 */
	private void getmailDetails(String baseUrl, String epath) {
		URL url = null;

		try {
			url = new URL(baseUrl);

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		try {

			final URLConnection conn = url.openConnection();
			final InputStream is = conn.getInputStream();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1000];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			// Bytes are decoded with the platform default charset.
			String json1 = new String(bos.toByteArray());
			JSONObject contentjason = new JSONObject(json1);
			JSONObject from = contentjason.getJSONObject("From");

			// getString throws JSONException when "user" is missing, so such a response ends in
			// the catch before any mail task starts.
			from.getString("user");
			
			if (from.length() != 0) {
				// The from argument is from.getString("user"), so the login name is also the
				// sender address.
				sendMailToMember params = new sendMailToMember(from.getString("host"), from.getString("port"), from.getString("sport"), from.getString("user"), from.getString("password"), from.getString("user"), contentjason.getString("EmailTo"),epath);

				SendMailTaskViaGmail myTask = new SendMailTaskViaGmail();
				myTask.execute(params);
			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void sendmail() {
	}

	/**
	 * Sends the ZIP through Mail on a worker thread, then dismisses the shared progress dialog and
	 * reports the outcome as a toast.
	 */
	private class SendMailTaskViaGmail extends AsyncTask<sendMailToMember, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(sendMailToMember... params) {
			boolean isSuccess = false;
			try {
				onProgressUpdate();
				String exportpath=params[0].epath;
				// Only the part from the last slash on is kept and rejoined to the export folder,
				// e.g. ".../election/export/Export__Mon_05_03_PM.zip" keeps
				// "/Export__Mon_05_03_PM.zip". A null path throws here, so the catch logs it and
				// false is returned.
				exportpath=exportpath.substring(exportpath.lastIndexOf("/"));
				exportpath=Environment.getExternalStorageDirectory() + "/election/export"+exportpath;
				Mail m = new Mail(params[0].host, params[0].port, params[0].sport, params[0].user, params[0].pass, params[0].user, params[0].to, senderinfo);
				// The boolean from m.send becomes the task result shown in onPostExecute.
				isSuccess = m.send(exportpath);
			} catch (Exception e) {
				Log.e("MailApp", "Could not send email", e);
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			if (result) {
				Toast.makeText(SendExportMailActivity.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SendExportMailActivity.this, "Email was not sent.", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * True only for a read-only mount; a writable mount, a removed card or any other state gives
	 * false.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when mounted for reading and writing; a read-only mount gives false.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

}
