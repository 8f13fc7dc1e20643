/*
 * Imports chosen voter columns from an Excel .xls backup into the local SQLite voters table.
 * selectFile opens a file chooser, and onActivityResult passes the chosen path to AnalyzeTask.
 * AnalyzeTask copies the file to temp/temp.xls, checks its ward number and application id against
 * appInfo, and turns the optional columns flagged "True" in its settings sheet into checkboxes.
 * The "Import Selected" button calls importColumn, which backs up the database and then runs
 * ImportTask over the temp copy. onPause sets ImportTask's stop flag, and both tasks share one
 * progress dialog.
 */
package com.valdenia.election.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.DBConnectionForBackup;
import com.valdenia.election.views.KTBTextView;
import com.valdenia.fileexplorer.FileChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import nashik.uddhav.nimse.R;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

@SuppressLint("SimpleDateFormat")
public class ImportActivity extends BaseActivity {
	private KTBTextView importAnalysis;
	private ViewGroup layout;
	ArrayList<Integer> colIndexes;
	/**
	 * Request code that onActivityResult compares against, so results from other launched
	 * activities are ignored.
	 */
	private static int RESULT_SELECT_FILE = 1;
	private ImportTask importTask;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		setActionBarTitle(getResources().getString(R.string.label_import),
				R.layout.titleview);
		// The temp folder must exist before AnalyzeTask writes temp.xls into it.
		new File(Environment.getExternalStorageDirectory() + "/temp/").mkdirs();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Analyzing...");
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		importAnalysis = (KTBTextView) findViewById(R.id.importAnalysis);
		layout = (ViewGroup) findViewById(R.id.ll);
		colIndexes = new ArrayList<Integer>();
	}

	/**
	 * Clears checkboxes and column indexes left by an earlier analysis before a new file is
	 * picked, and makes sure the election folder exists as the chooser's starting directory.
	 */
	public void selectFile(View view) {
		layout.removeAllViews();
		colIndexes = new ArrayList<Integer>();
		new File(Environment.getExternalStorageDirectory() + "/election")
				.mkdirs();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FileChooser.class);
		i.putExtra("currentpath", Environment.getExternalStorageDirectory()
				+ "/election");
		ImportActivity.this.startActivityForResult(i, RESULT_SELECT_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SELECT_FILE) {
			if (resultCode == RESULT_OK && data != null) {
				// The chooser returns directory and file name as separate extras, joined below
				// with a slash.
				String path = data.getStringExtra("GetPath");
				String fileName = data.getStringExtra("GetFileName");
				new AnalyzeTask().execute(path + "/" + fileName);
			}
		}
	}

	private class AnalyzeTask extends AsyncTask<String, Void, String> {

		/**
		 * Holds the outcome text, and onPostExecute reads this field rather than its result
		 * argument: "success", one of two mismatch messages, or "Invalid File" for any exception.
		 */
		String message = "";
		ArrayList<String> importOptions;
		ArrayList<String> selectedOptions;

		@Override
		protected String doInBackground(String... arg0) {
			System.out.println("FilePath : " + arg0[0]);
			try {
				importOptions = new ArrayList<String>();
				FileInputStream fin = new FileInputStream(arg0[0]);
				// The chosen file is copied in 50000-byte chunks and each analysis overwrites the
				// copy, so the import button later reads exactly the file that was analyzed here.
				FileOutputStream temp = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/temp/temp.xls");

				// copy the chosen file to a temporary location
				byte[] b = new byte[50000];
				int c = 0;
				while ((c = fin.read(b)) != -1) {
					temp.write(b, 0, c);
				}
				temp.close();
				fin.close();

				HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(
						Environment.getExternalStorageDirectory()
								+ "/temp/temp.xls"));

				// The second sheet's second row must hold the application id in column 0 and the
				// ward number in column 1. A workbook with fewer sheets or rows throws and is
				// reported as "Invalid File".
				HSSFSheet appinfo = wb.getSheetAt(1);
				Iterator<Row> rowIterator = appinfo.iterator();
				Row row;
				rowIterator.next(); // Get the First Row Of Sheet that is header
									// of table
				row = rowIterator.next();
				// The ward number is checked first, so a file with both values wrong reports only
				// the ward mismatch.
				if (appInfo.getPrabhagno().equals(readCell(row, 1))) {
					if (appInfo.getApplicationid().equals(readCell(row, 0))) {
					} else {
						message = "Invalid Application Id In Backup";
						return message;
					}
				} else {
					message = "Ward Number Does Not Match";
					return message;
				}
				// The third sheet's first data row is only printed, and nothing in it affects the
				// outcome.
				HSSFSheet yadiinfo = wb.getSheetAt(2);
				rowIterator = yadiinfo.iterator();
				rowIterator.next(); // Get the First Row Of Sheet that is header
									// of table
				row = rowIterator.next();
				System.out.println(appInfo.getYadiType() + " "
						+ readCell(row, 0));
				// In the first sheet's second row, columns 1, 4, 5 and 7 hold "True" flags. Each
				// true flag adds one fixed option name, and these names later become SQL column
				// names in ImportTask.
				HSSFSheet esettings = wb.getSheetAt(0);
				rowIterator = esettings.iterator();
				if (rowIterator.hasNext())
					rowIterator.next();
				if (rowIterator.hasNext()) {
					row = rowIterator.next();
					if (readCell(row, 1).equals("True")) {
						importOptions.add("color");
					}
					if (readCell(row, 4).equals("True")) {
						importOptions.add("mrut");
					}
					if (readCell(row, 5).equals("True")) {
						importOptions.add("mobno");
					}
					if (readCell(row, 7).equals("True")) {
						importOptions.add("prabhavshali");
					}
				}
				message = "success";
				return message;
			} catch (Exception e) {
				e.printStackTrace();
				message = "Invalid File";
			}
			return message;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("Analyzing...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			importAnalysis.setText(message);
			mProgressDialog.dismiss();
			if (message.equals("success")) {

				importAnalysis.setText("Valid File");

				selectedOptions = new ArrayList<String>();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(40, 0, 40, 0);
				for (int i = 0; i < importOptions.size(); i++) {
					// One checkbox per available option; selectedOptions tracks their checked
					// state through each click.
					final CheckBox b = new CheckBox(getApplicationContext());
					b.setLayoutParams(params);
					b.setText(importOptions.get(i));
					b.setTextColor(Color.RED);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (b.isChecked()) {
								selectedOptions.add(b.getText().toString());
							} else {
								selectedOptions.remove(b.getText());
							}
						}
					});
					layout.addView(b);
				}
				Button b = new Button(getApplicationContext());
				b.setText("Import Selected");
				b.setLayoutParams(params);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						importColumn(
								selectedOptions,
								Environment.getExternalStorageDirectory()
										+ "/temp/temp.xls");
					}
				});
				layout.addView(b);
			}
		}
	}

	/**
	 * With nothing selected only a toast is shown. Otherwise the database is copied to autobackups
	 * on the calling thread before ImportTask starts, so the backup holds the state before any row
	 * is updated.
	 */
	protected void importColumn(ArrayList<String> selectedOptions, String bpath) {
		if (selectedOptions.size() == 0) {
			Toast.makeText(getApplicationContext(), "Please Select Options", Toast.LENGTH_LONG)
					.show();
		} else {
			// The backup name holds the weekday, date and 12-hour time to the second with an AM/PM
			// marker.
			Format formatter = new SimpleDateFormat("E_dd_MM_yyyy_hh_mm_ss_a");
			Calendar now = Calendar.getInstance();
			String bname = "Autobackup_" + formatter.format(now.getTime());
			String homedir = Environment.getExternalStorageDirectory()
					+ "/election/backup/autobackups";
			new File(homedir).mkdirs();
			DBConnectionForBackup con = new DBConnectionForBackup(
					getApplicationContext());
			con.backupDatabase(homedir + "/" + bname);
			importTask = new ImportTask(selectedOptions);
			importTask.execute(bpath);

		}
	}

	private class ImportTask extends AsyncTask<String, String, String> {

		private ArrayList<String> selectedOptions;
		/**
		 * Volatile because onPause sets it on the UI thread while doInBackground reads it on the
		 * worker thread.
		 */
		private volatile boolean stop;

		public ImportTask(ArrayList<String> selectedOptions2) {
			selectedOptions = selectedOptions2;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setMessage("Importing " + progress[0]);
		}

		public void stopt() {
			stop = true;
		}

		@Override
		protected String doInBackground(String... arg0) {
			System.out.println("FilePath : " + arg0[0]);
			try {
				FileInputStream fin = new FileInputStream(arg0[0]);
				DBConnection con = new DBConnection(getApplicationContext());
				SQLiteDatabase db = con.openDataBase();
				HSSFWorkbook wb = new HSSFWorkbook(fin);

				Iterator<Row> rowIterator = wb.getSheet("voters").iterator();
				Row row;
				// For each option, the inner loop stops at the first header match. With headers
				// [srno, name, color, mobno] and options [mobno, color], this gives [3, 2]. If an
				// option has no match, the list stays short, later options are not matched either,
				// and the lookup in the row loop throws, so the task returns "fail".
				colIndexes = new ArrayList<Integer>();
				if (rowIterator.hasNext()) {
					row = rowIterator.next();
					ArrayList<String> rowv = readRow(row);
					for (int i = 0; i < selectedOptions.size(); i++) {
						for (int j = 0; j < rowv.size() && colIndexes.size() == i; j++) {
							if (rowv.get(j).equals(selectedOptions.get(i))) {
								colIndexes.add(j);
							}
						}
					}
				}
				// For options [color, mobno], this builds " color=?, mobno=?", giving "update
				// voters set  color=?, mobno=? where srno=?".
				String updateString = "";
				for (int i = 0; i < selectedOptions.size(); i++) {
					System.out.println(selectedOptions.get(i));
					updateString = updateString + " "
							+ selectedOptions.get(i) + "=?";
					if (i != selectedOptions.size() - 1) {
						updateString = updateString + ",";
					}
				}
				String query = "update voters set " + updateString + " "
						+ "where srno=?";
				System.out.println(query);
				int count = 0;
				// The stop flag is checked before each row, so a pause lets the current update
				// finish, leaves earlier updated rows in place and returns "cancel".
				while (rowIterator.hasNext() && !stop) {
					row = rowIterator.next();
					// Holds one value per option in option order, plus column 1 of the row as srno
					// in the last slot.
					String[] params = new String[selectedOptions.size() + 1];
					int i;
					for (i = 0; i < selectedOptions.size(); i++) {
						Cell cell = row.getCell(colIndexes.get(i));
						cell.setCellType(Cell.CELL_TYPE_STRING);
						params[i] = cell.toString().trim();
					}
					params[i] = readCell(row, 1);
					System.out.println(readCell(row, 1) + " : " + query);
					db.execSQL(query, params);
					// Publishes the zero-based count of rows done, shown as "Importing n" in the
					// dialog.
					publishProgress(count++ + "");
				}
				fin.close();
				con.close();
				return stop ? "cancel" : "success";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "fail";
		}

		/**
		 * Collects the header texts in the order the cell iterator returns them, and that position
		 * is what colIndexes stores.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> rowV = new ArrayList<String>();
			Iterator<Cell> cellIterator = row.cellIterator();
			Cell cell;
			// iterate through each column of the row
			while (cellIterator.hasNext()) {
				cell = cellIterator.next();
				rowV.add(cell.toString());
			}
			return rowV;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("Importing...");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Both "cancel" and "fail" fall through to the cancel toast.
			if (result.trim().equals("success")) {
				Toast.makeText(getApplicationContext(),
						"Impport Successfuly !", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Impport Cancel !", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * Returns "" for a missing cell. The cell is forced to string type so numeric cells, such as a
	 * ward number, compare as text.
	 */
	private String readCell(Row row, int i) {
		Cell cell = row.getCell(i);
		String str = "";
		if (cell != null) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			str = cell.toString().trim();
		}
		return str;
	}

	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		// Reports true only for a read-only mount.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		// Reports true only for a writable mount, so a read-only card counts as unavailable here.
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BackPressed");
		if (importTask != null) {
			importTask.stopt();
		}
	}

}
