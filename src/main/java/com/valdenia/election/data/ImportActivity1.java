/*
 * Lets the user pick a zip archive, checks that it belongs to this installation, and then updates
 * chosen columns of existing voter rows from spreadsheets inside it. selectFile opens a file
 * chooser, and onActivityResult passes the chosen path to AnalyzeTask. AnalyzeTask reads the
 * Export.xls entry, compares its header sheets with the stored application info, and lists the
 * import options the archive flags as present. Its onPostExecute shows those options as checkboxes
 * plus a button that starts ImportTask. ImportTask backs up the database and applies each other
 * entry's "voters" sheet as update statements. The volatile stop flag is shared by both tasks and
 * by onPause, and ends their loops early.
 */
package com.valdenia.election.data;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.DBConnectionForBackup;
import com.valdenia.election.model.AppInfoBean;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.views.KTBTextView;
import com.valdenia.fileexplorer.FileChooser;

import java.io.File;
import java.io.FileInputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import nashik.uddhav.nimse.R;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ImportActivity1 extends BaseActivity {
	private KTBTextView importAnalysis;
	private KTBTextView importResult;
	/**
	 * Reset on each file selection; ImportTask declares its own field of this name, which its
	 * methods use instead.
	 */
	ArrayList<Integer> colIndexes;
	/**
	 * Option names the user ticked; each doubles as a header text to look up in the sheet and as a
	 * voters column name in the update statement.
	 */
	private ArrayList<String> selectedOptions;
	/**
	 * When unchecked, non-color options only fill empty values; when checked they replace any
	 * value. Color is limited to rows still 'white' either way.
	 */
	private RadioButton overwrite;
	private static int RESULT_SELECT_FILE = 1;
	private ViewGroup layout;
	private ProgressDialog mProgressDialog;
	/**
	 * Volatile because the UI thread writes it (onPause, selectFile, the import button) while
	 * background loops read it.
	 */
	private volatile boolean stop;
	private ImportTask importTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_import);
		setActionBarTitle(getResources().getString(R.string.label_import),
				R.layout.titleview);
		new File(Environment.getExternalStorageDirectory() + "/temp/").mkdirs();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Analyzing...");
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		importAnalysis = (KTBTextView) findViewById(R.id.importAnalysis);
		importResult = (KTBTextView) findViewById(R.id.importResult);
		overwrite = (RadioButton) findViewById(R.id.overwrite);

		layout = (ViewGroup) findViewById(R.id.ll);
		colIndexes = new ArrayList<>();

	}

	/**
	 * Clears the previous option views and resets stop, so an earlier cancel does not cut short
	 * the next analysis.
	 */
	public void selectFile(View v) {
		layout.removeAllViews();
		colIndexes = new ArrayList<>();
		stop = false;
		new File(Environment.getExternalStorageDirectory() + "/election")
				.mkdirs();
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FileChooser.class);
		i.putExtra("currentpath", Environment.getExternalStorageDirectory()+ "/election");

		startActivityForResult(i, RESULT_SELECT_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RESULT_SELECT_FILE && resultCode == RESULT_OK) {
			if (data != null) {
				String filePath = data.getStringExtra("GetPath");
				String fileName = data.getStringExtra("GetFileName");
				// The full path is joined from the two extras the chooser returns.
				new AnalyzeTask().execute(filePath + "/" + fileName);
			}
		}
	}

	private class AnalyzeTask extends AsyncTask<String, Void, String> {
		private String filePath = "";
		private String message = "";

		private ArrayList<String> importOptions;

		@Override
		protected String doInBackground(String... params) {
			filePath = params[0];
			System.out.println("FilePath : " + filePath);
			try {
				importOptions = new ArrayList<>();
				HSSFWorkbook wb = null;
				// Only .zip paths are opened; anything else is reported as "Invalid File".
				if (filePath.endsWith(".zip")) {
					ZipFile zipFile = new ZipFile(filePath);
					ZipInputStream zipIs = new ZipInputStream(
							new FileInputStream(filePath));
					ZipEntry ze = null;
					System.out.println("chk1" + stop);
					stop = false;
					// Stays the result unless an Export.xls entry is found, so an archive without
					// one is rejected.
					message = "Invalid File";
					// The stream only walks entry names; the workbook bytes are read through the
					// ZipFile, which looks the entry up by name.
					while ((ze = zipIs.getNextEntry()) != null && !stop) {

						System.out.println(ze.getName());

						if (ze.getName().equals("Export.xls")) {

							wb = new HSSFWorkbook(zipFile.getInputStream(ze));

							// verify applicationinfo
							AppInfoBean appInfo = VoterDao
									.getApplicationInformation(getApplicationContext());

							HSSFSheet appInfoSheet = wb
									.getSheet("applicationinfo");
							Iterator<Row> rowIterator = appInfoSheet.iterator();
							// Skips the header row; the second row holds the application id in
							// column 0 and the ward number in column 1. A missing sheet or too few
							// rows throws, which the catch below turns into "Invalid File".
							Row r = rowIterator.next();
							r = rowIterator.next();
							Log.d("oPrabhag", appInfo.getPrabhagno());
							Log.d("bPrabhag", readCell(r, 1));
							if (!appInfo.getApplicationid().equals(
									readCell(r, 0))) {
								message = "Invalid Application Id";
							} else if (!appInfo.getPrabhagno().equals(
									readCell(r, 1))) {
								message = "Ward Number Does Not Match";
							} else {
								// verify yadiinfo
								HSSFSheet yadiInfoSheet = wb
										.getSheet("yadiinfo");
								rowIterator = yadiInfoSheet.iterator();
								r = rowIterator.next();
								r = rowIterator.next();
								Log.d("oYadi", appInfo.getYadiType());
								Log.d("bYadi", readCell(r, 0));
								if (!appInfo.getYadiType()
										.equals(readCell(r, 0)))
									message = "Yadi Type Does Not Match";
								else {
									// get esettings
									HSSFSheet esettings = wb.getSheetAt(0);
									rowIterator = esettings.iterator();
									if (rowIterator.hasNext())
										r = rowIterator.next();
									if (rowIterator.hasNext()) {
										r = rowIterator.next();
										if (readCell(r, 1).equals("True")) {
											importOptions.add("color");
										}
										if (readCell(r, 4).equals("True")) {
											importOptions.add("mrut");
										}
										if (readCell(r, 5).equals("True")) {
											importOptions.add("mobno");
										}
										if (readCell(r, 7).equals("True")) {
											importOptions.add("prabhavshali");
										}
									}
									// Set even when no flag is "True"; the screen then shows only
									// the import button.
									message = "Valid File";

								}
							}
						}

					}
					zipIs.close();
					zipFile.close();
				} else
					message = "Invalid File";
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
			// Checking stop means a pause during analysis leaves no options on screen.
			if (result.equals("Valid File") && !stop) {
				// Generate layout

				selectedOptions = new ArrayList<String>();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(40, 0, 40, 0);
				for (int i = 0; i < importOptions.size(); i++) {

					final CheckBox b = new CheckBox(getApplicationContext());
					b.setLayoutParams(params);
					b.setText(importOptions.get(i));
					b.setTextColor(Color.RED);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Keeps selectedOptions in step with the checkbox state on every
							// click.
							if (b.isChecked()) {
								selectedOptions.add(b.getText().toString());
							} else {
								selectedOptions.remove(b.getText());
							}

						}
					});
					layout.addView(b);
				}
				final Button b = new Button(getApplicationContext());
				b.setText("Import Selected");
				b.setLayoutParams(params);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// At least one option must be ticked before an import starts.
						if (selectedOptions.size() == 0) {
							Toast.makeText(getApplicationContext(),
									"Please Select Options",
									Toast.LENGTH_LONG).show();
						} else {
							// Cleared so a stop from an earlier pause does not end this import at
							// once.
							stop = false;
							importTask = new ImportTask();
							importTask.execute(filePath);
						}
					}
				});
				layout.addView(b);
			}
		}
	}

	private class ImportTask extends AsyncTask<String, String, String> {

		private String query;
		private ArrayList<String> rowValues;
		private int count;
		private ArrayList<Integer> colIndexes;
		private String sql;

		@Override
		protected void onProgressUpdate(String... values) {
			importAnalysis.setText("Imported Count :" + (values[0]));
		}

		/**
		 * Only sets the shared flag; the entry loop and the row loop each check it before their
		 * next step.
		 */
		public void stopt() {
			stop = true;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				DBConnection con = new DBConnection(getApplicationContext());
				File filePath = new File(params[0]);
				ZipFile zipFile = new ZipFile(filePath);
				ZipInputStream zipIs = new ZipInputStream(new FileInputStream(
						filePath));
				ZipEntry ze = null;
				count = 0;
				publishProgress("0");
				// The backup name carries the day-of-week abbreviation, day, month, year, 12-hour
				// time and AM/PM marker, so each import gets its own file.
				Format formatter = new SimpleDateFormat(
						"E_dd_MM_yyyy_hh_mm_ss_a");
				Calendar now = Calendar.getInstance();
				String bname = "Autobackup_" + formatter.format(now.getTime());
				// create backup of current database
				String homedir = Environment.getExternalStorageDirectory()
						+ "/election/backup/autobackups";
				new File(homedir).mkdirs();
				DBConnectionForBackup con1 = new DBConnectionForBackup(
						getApplicationContext());
				// The backup is written before any update runs, so the prior data can be
				// recovered.
				con1.backupDatabase(homedir + "/" + bname);

				// Every entry is parsed as a workbook, but Export.xls only carried the checks.
				// Each other entry's "voters" sheet is applied through a freshly opened database,
				// which importSheet closes.
				while ((ze = zipIs.getNextEntry()) != null && !stop) {

					System.out.println(ze.getName());
					HSSFWorkbook wb = new HSSFWorkbook(zipFile.getInputStream(ze));
					mProgressDialog.dismiss();
					if (!ze.getName().equals("Export.xls")) {
						importSheet("voters", wb.getSheet("voters"),
								con.openDataBase());

					}

				}
				zipIs.close();
				zipFile.close();
				con.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "Import Failed";
			}
			return "success";
		}

		/**
		 * Treats the first row as headers and each later row as one voter, whose id is in column
		 * 0. All updates share one transaction.
		 */
		private void importSheet(String name, HSSFSheet sheet, SQLiteDatabase db) {
			System.out.println("Importing : " + name);
			Iterator<Row> rowIterator = sheet.iterator();
			if (rowIterator.hasNext()) {
				db.beginTransaction();
				colIndexes = new ArrayList<>();
				Row row = rowIterator.next();
				ArrayList<String> rowv = readRow(row);
				// map each selected option to its first column in the header row, or to -1 when the
				// header lacks it: readCell reads that as "", so the option is left as it is
				for (int i = 0; i < selectedOptions.size(); i++) {
					// The size test ends the scan at the first match. For example, headers [id,
					// name, mobno, color] with selections [color, mobno] give indexes [3, 2].
					for (int j = 0; j < rowv.size() && colIndexes.size() == i; j++)
						if (rowv.get(j).equals(selectedOptions.get(i)))
							colIndexes.add(j);
					if (colIndexes.size() == i)
						colIndexes.add(-1);
				}
				while (rowIterator.hasNext() && !stop) {
					row = rowIterator.next();

					for (int i = 0; i < selectedOptions.size(); i++) {
						// Blank cells are skipped, so an empty spreadsheet value never clears
						// stored data.
						if (!readCell(row, colIndexes.get(i)).equals("")) {
							String setString = selectedOptions.get(i)
									+ "=?";
							// The column name is built into the SQL text, while the new value and
							// the id are bound. For example, mobno without overwrite gives "update
							// voters set mobno=? where id=? and mobno=''".
							query = "update voters set "
									+ setString
									+ " where id=?";
							if (!overwrite.isChecked()) {
								if (selectedOptions.get(i).equals("color"))
									query += " and color='white'";
								else
									query += " and " + selectedOptions.get(i)
											+ "=''";
							} else {
								if (selectedOptions.get(i).equals("color"))
									query += " and color='white'";
							}
							db.execSQL(query, new Object[] {
									readCell(row, colIndexes.get(i)),
									readCell(row, 0) });

						}

					}

					// name is always "voters" here, so every data row advances the shown count.
					if (name.equals("voters")) {
						count++;
						publishProgress(count + "");
					}
				}
				// Marked successful after the loop even when stop ended it, so rows already
				// processed stay committed.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}

		private void printRow(ArrayList<String> values) {
			for (int i = 0; i < values.size(); i++) {
				System.out.print(values.get(i) + "\t");
			}
			System.out.println();
		}

		/**
		 * Uses each present cell's toString, so a header row is compared as plain text.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> rowV = new ArrayList<>();
			Iterator<Cell> cellIterator = row.cellIterator();
			while (cellIterator.hasNext()) {
				Cell cell = cellIterator.next();
				rowV.add(cell.toString());
			}
			return rowV;

		}

		@Override
		protected void onPreExecute() {
			importResult.setText("Importing.....");
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.trim().equals("success")) {
				// After a stop, the "Importing....." text is left as it is.
				if (!stop) {
					importResult.setText("Data Imported Successfully");
				}
			} else
				importResult.setText(result);
		}

	}

	/**
	 * Forces the cell to string type so numeric ids and numbers compare as text. A missing cell
	 * gives "", and the value is trimmed.
	 */
	private String readCell(Row row, int col) {
		String value = "";
		Cell cell = row.getCell(col);
		if (cell != null) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			value = cell.toString().trim();
		}
		return value;
	}

	/**
	 * True only when storage is mounted read-only.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when storage is mounted with read and write access.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * Leaving the screen stops a running import. Because stop is shared, the next analysis also
	 * begins by resetting it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("BackPressed");
		if (importTask != null)
			importTask.stopt();
	}
}
