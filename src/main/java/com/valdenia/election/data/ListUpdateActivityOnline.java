/*
 * Checks a server for a newer voter list, then downloads and imports it booth by booth, replacing
 * each chosen booth's rows in the local voters table. onCreate starts UpdateCheckTask, which reads
 * a list type and an update key from the server. A real list type leads to loadBoothsForUpdate,
 * which shows one checkbox per booth and ticks the booths that are behind. The Update button runs
 * ImportTask over the ticked booths. For each booth it downloads a zip, strips each entry with
 * dec, loads the sheet into temp_voters, optionally carries local edits over with updateTemp, and
 * then moves the rows into voters with copyUpdatedTable. listType, updateType and stop are shared
 * between the two tasks and the back button.
 */
package com.valdenia.election.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.model.Booths;
import com.valdenia.election.searchvoter.VoterDao;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class ListUpdateActivityOnline extends BaseActivity {

	private TextView importStatus;
	private ImportTask importTask;
	private TextView lastUpdate;
	/**
	 * Set by UpdateCheckTask: -1 when the server can't be reached, 0 when there is no update,
	 * otherwise the list number written into booths and yadiinfo after import.
	 */
	public int listType;
	private ProgressDialog mProgressDialog;
	private LinearLayout parts;
	private ProgressBar progress;
	/**
	 * Kept parallel with cbs: both lists are added to and removed from together, so a booth and
	 * its checkbox share an index.
	 */
	private ArrayList<Booths> selected;
	/**
	 * Raised only through ImportTask.stopt from the back-button dialog and not cleared anywhere in
	 * this class; the import loops test it between booths and between zip entries.
	 */
	private boolean stop;
	private Button update;
	/**
	 * "na" means no local edits are carried over; any other value must name a voters column used
	 * to match old rows to new ones.
	 */
	public String updateType = "na";
	private ArrayList<CheckBox> cbs;
	ArrayList<Integer> colIndexes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_update_online);

		setActionBarTitle(getResources().getString(R.string.label_update), R.layout.titleview);

		importStatus = (TextView) findViewById(R.id.importStatus);

		lastUpdate = (TextView) findViewById(R.id.lastUpdate);
		lastUpdate.setText("Last Update : " + appInfo.getLastUpdate());

		colIndexes = new ArrayList<Integer>();

		progress = (ProgressBar) findViewById(R.id.progressBar1);

		progress.setVisibility(View.INVISIBLE);

		// Shown while UpdateCheckTask runs and dismissed when it finishes; ImportTask also
		// dismisses it once the first entry is parsed.
		mProgressDialog = new ProgressDialog(ListUpdateActivityOnline.this);
		mProgressDialog.setMessage("Checking For Update ...");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		parts = (LinearLayout) findViewById(R.id.parts);
		update = (Button) findViewById(R.id.update);

		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh task is made on each click because an AsyncTask instance can be executed
				// only once.
				importTask = new ImportTask();
				importTask.execute("");
			}
		});

		// Stays disabled until loadBoothsForUpdate finds at least one booth to update.
		update.setEnabled(false);

		new UpdateCheckTask().execute();
	}

	/**
	 * Rebuilds the checkbox list and the selection from scratch. A booth is ticked when its
	 * yaditype is below the new list type. For example, with list type 3, a booth at 2 is ticked
	 * and shown white, while a booth at 3 is shown green and disabled.
	 */
	protected void loadBoothsForUpdate(Integer updateListType) {
		ArrayList<Booths> booths = new VoterDao(getApplicationContext()).getBoothsForUpdate();

		parts.removeAllViews();
		selected = new ArrayList<Booths>();
		cbs = new ArrayList<CheckBox>();
		int boothsToUpdate = 0;

		for (int i = 0; i < booths.size(); i++) {
			final Booths booth = booths.get(i);
			LinearLayout linLayout = new LinearLayout(this); // create the
																// layout

			linLayout.setOrientation(LinearLayout.VERTICAL);

			// create the layout params that will be used to define how your
			// button will be displayed
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			final CheckBox b = new CheckBox(getApplicationContext());
			b.setText(booth.getBoothno() + " " + booth.getVillage());
			b.setTextColor(Color.BLACK);
			b.setLayoutParams(params);

			if (booth.getYaditype() < updateListType) {
				b.setTextColor(Color.WHITE);
				b.setChecked(true);
				selected.add(booth);
				cbs.add(b);
				boothsToUpdate++;
			} else {
				b.setTextColor(Color.GREEN);
				b.setEnabled(false);
			}

			// Keeps selected and cbs in step as the user toggles boxes, so ImportTask can colour a
			// booth's box by its index.
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						selected.add(booth);
						cbs.add(b);
					} else {
						selected.remove(booth);
						cbs.remove(b);
					}
				}
			});
			parts.addView(b);
		}

		// With every booth already current, the global yaditype is raised at once and the button
		// stays disabled.
		if (boothsToUpdate == 0) {
			importStatus.setText("No Update Available");
			DBConnection con = new DBConnection(getApplicationContext());
			SQLiteDatabase db = con.openDataBase();
			db.execSQL("update yadiinfo set yaditype=" + listType);
			db.close();
			con.close();
		} else {
			update.setEnabled(true);
		}
	}

	/**
	 * Forces the cell to string type before reading it; a missing cell gives "".
	 */
	private String readCell(Row row, int i) {
		String str = "";
		Cell cell = row.getCell(i);
		if (cell != null) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			str = cell.toString().trim();
		}
		return str;
	}

	private class ImportTask extends AsyncTask<String, String, String> {

		private ArrayList<String> rowValues;
		private String status = "";
		private String current;
		private int count;
		// the booths ticked when the import started, and their boxes, which stay enabled while it runs
		private final ArrayList<Booths> booths = new ArrayList<Booths>(selected);
		private final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>(cbs);

		public ImportTask() {
		}

		/**
		 * A "completed" message carries the booth's index in progress[1] and turns that box green.
		 * Any other value is a row count or a kb figure, shown with the current status and booth.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setMessage("Importing " + progress[0]);

			if (progress[0].equals("completed")) {
				boxes.get(Integer.parseInt(progress[1])).setTextColor(Color.GREEN);
			} else {
				importStatus.setText(status + "(" + progress[0] + ") : " + current);
			}
		}

		public void stopt() {
			stop = true;
		}

		@Override
		protected String doInBackground(String... options) {
			String result;

			try {
				DBConnection con = new DBConnection(getApplicationContext());
				int i = 0;
				// The loop leaves early once stop is set. i equals booths.size() afterwards when
				// the pass over the last booth has ended.
				for (; i < booths.size() && !stop; i++) {

					final Booths b = booths.get(i);

					System.out.println(b.getAssemblyno() + "_" + b.getBoothno());

					// Every booth's download overwrites the same file.
					String fp = Environment.getExternalStorageDirectory() + "/temp.zip";

					current = b.getBoothno() + " " + b.getVillage();
					status = "Downloading";

					publishProgress("0");

					URL url = new URL("https://election-updates.example/data/demo/election/" + b.getAssemblyno() + "/" + appInfo.getApplicationid() + "/" + b.getAssemblyno().trim() + "_"
							+ b.getBoothno().trim() + ".zip");

					url.openConnection();
					InputStream is = url.openStream();

					OutputStream os = new FileOutputStream(fp);

					byte[] data = new byte[10000];
					int c;
					int total = 0;
					while ((c = is.read(data)) != -1) {

						os.write(data, 0, c);

						System.out.println(c);

						// Integer division per read, so a 10000-byte read adds 10 and a 999-byte
						// read adds 0.
						total += c / 1000;
						publishProgress(total + " kb");
					}

					is.close();
					os.close();

					current = b.getBoothno() + " " + b.getVillage();

					File filePath = new File(fp);
					ZipFile zipFile = new ZipFile(filePath);
					// The ZipInputStream walks the entry names, while the ZipFile opens each
					// entry's data by name.
					ZipInputStream zipIs = new ZipInputStream(new FileInputStream(filePath));

					count = 0;
					status = "Importing";

					publishProgress("0");

					for (ZipEntry ze; (ze = zipIs.getNextEntry()) != null && !stop;) {
						
						System.out.println(ze.getName());
						
						
						// dec removes the leading bytes of the entry before POI parses the rest as
						// an .xls workbook.
						HSSFWorkbook wb = new HSSFWorkbook(dec(zipFile.getInputStream(ze)));

						mProgressDialog.dismiss();
						

						// An entry named Export.xls is parsed but skipped; every other entry is
						// imported as this booth's voters sheet.
						if (!ze.getName().equals("Export.xls")) {
							SQLiteDatabase db = con.openDataBase();

							// Cleared for each entry, so temp_voters holds only the current
							// sheet's rows.
							db.execSQL("delete from temp_voters");
							importSheet("temp_voters", wb.getSheet("voters"), db);

							status = "Finalizing";
							publishProgress("");

							if (!updateType.equals("na")) {
								updateTemp(b.getBoothno());
							}
							copyUpdatedTable(b.getBoothno());

							publishProgress("completed", "" + i);
						}

					}
					zipIs.close();
					zipFile.close();
				}

				// The global yaditype moves to the new list type only when the loop ran through to
				// the last booth.
				if (i == booths.size()) {
					SQLiteDatabase db = con.openDataBase();
					db.execSQL("update yadiinfo set yaditype=" + listType);
					db.close();
					con.close();
				}

				result = "success";
			} catch (Exception e) {
				e.printStackTrace();
				result = "nerror";
			}

			return result;
		}

		/**
		 * The header row sets the column count, and one fewer placeholder is bound than there are
		 * headers. For 5 header cells, valuesString grows from "?" by three ",?" to four
		 * placeholders, and the last header column is never bound.
		 */
		private void importSheet(String sheetName, HSSFSheet sheet, SQLiteDatabase db) {
			System.out.println("Importing : " + sheetName);
			String valuesString = "?";
			Iterator<Row> rowIterator = sheet.iterator();
			Row row;
			if (rowIterator.hasNext()) {
				row = rowIterator.next();
				ArrayList<String> columnHeaders = readRow(row);
				for (int i = 1; i < columnHeaders.size() - 1; i++) {
					valuesString = valuesString + ",?";
				}
				db.beginTransaction();
				String sql = "insert into " + sheetName + " values(" + valuesString + ")";

				System.out.println(sql);

				SQLiteStatement insert = db.compileStatement(sql);

				while (rowIterator.hasNext()) {
					Row row1 = rowIterator.next();

					rowValues = readRow(row1);

					// columns 41-44, 46 and 47 are always imported empty, as are those past the row's last cell
					for (int i = 0; i < columnHeaders.size() - 1; i++) {
						if ((i > 40 && i < 45) || i == 46 || i == 47) {
							insert.bindString(i + 1, "");
						} else {
							// Cells past the row's last cell are bound as "".
							insert.bindString(i + 1, i < rowValues.size() ? rowValues.get(i) : "");
						}
					}

					try {
						if (sheetName.endsWith("voters")) {
							// count feeds the row counter shown in the status text.
							count++;
							publishProgress("" + count);
						}
						insert.execute();
					} catch (Exception e) {
						// the booth's rows are rolled back and its import fails, rather than go on without this one
						db.endTransaction();
						db.close();
						throw e;
					}
				}
				// The transaction is committed only after every row has been inserted.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}

		/**
		 * Prints the values tab-separated on one line.
		 */
		private void printRow(ArrayList<String> values) {
			for (int i = 0; i < values.size(); i++) {
				System.out.print(values.get(i) + "\t");
			}
			System.out.println();
		}

		/**
		 * getLastCellNum is one past the last cell index and -1 for an empty row, so an empty row
		 * yields an empty list.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> rowV = new ArrayList<String>();
			Cell cell = null;
			// by column, as a blank cell may be missing from the row
			for (int i = 0; i < row.getLastCellNum(); i++) {
				cell = row.getCell(i);
				rowV.add(cell == null ? "" : cell.toString());
			}
			return rowV;

		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);

		}

		/**
		 * The success text is not shown when the run was stopped, and an error brings a toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.INVISIBLE);
			if (result.trim().equals("success")) {
				if (!stop) {
					importStatus.setText("Data Imported Successfully");
				}
			} else if (result.trim().equals("nerror")) {
				Toast.makeText(getApplicationContext(), "Unable To Download File!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads the first line of update.txt, split on ':'. For example, "3:vcardid" gives listType 3
	 * and updateType "vcardid". Connect and unknown-host failures give -1. Other I/O or parse
	 * errors, including an empty file, leave listType at its previous value, which is 0 at first
	 * and shows "Update Not Available".
	 */
	private class UpdateCheckTask extends AsyncTask<URL, Integer, Integer> {

		@Override
		protected Integer doInBackground(URL... urls) {
			try {
				URL url = new URL("https://election-updates.example/data/demo/election/" + appInfo.getPrabhagno() + "/" + appInfo.getApplicationid() + "/update.txt");

				url.openConnection();
				InputStream is = url.openStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				// format: "<listType>:<updateType>"
				String[] fields = br.readLine().split(":");
				br.close();
				listType = Integer.parseInt(fields[0]);
				updateType = fields[1];

			} catch (ConnectException e) {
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
		protected void onPostExecute(Integer result) {

			System.out.println("ListType : " + result);
			// 0 means no update and -1 means no connection; any other number lists the booths for
			// that list type.
			if (result == 0) {
				importStatus.setText("Update Not Available");
			} else if (result == -1) {
				importStatus.setText("Unable To Connect Server");
			} else {
				loadBoothsForUpdate(result);
			}

			mProgressDialog.dismiss();

		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

	}

	/**
	 * Selects this booth's voters with a local edit: a non-white colour or a non-empty mrut,
	 * prabhavshali or mobno. updateType must be one of the eight selected columns, otherwise this
	 * throws and ImportTask reports "nerror". Each edited row's four fields are written onto
	 * temp_voters rows with the same non-empty key value, so it must run after importSheet and
	 * before copyUpdatedTable.
	 */
	public void updateTemp(String boothid) {
		String query = "select id,vcardid,yadino,srno,mobno,prabhavshali,color,mrut from voters where (color!='white' or mrut!='' or prabhavshali!='' or mobno!='') and boothid=?";

		System.out.println(query);

		DBConnection con = new DBConnection(getApplicationContext());
		SQLiteDatabase db = con.openDataBase();
		Cursor cur = db.rawQuery(query, new String[] { boothid });
		if (cur != null && cur.moveToFirst()) {
			int keyIndex = Arrays.asList(cur.getColumnNames()).indexOf(updateType);
			if (keyIndex < 0) {
				throw new IllegalArgumentException("Unknown update column: " + updateType);
			}
			do {

				// carry the locally edited fields over to the freshly imported rows
				query = "update temp_voters set " + "mobno=? " + ",prabhavshali=? "
						+ ",color=? " + ",mrut=? " + "where " + updateType + "=? and  " + updateType + "!=''";

				System.out.println(query);
				db.execSQL(query, new Object[] { String.valueOf(cur.getString(cur.getColumnIndex("mobno"))),
						String.valueOf(cur.getString(cur.getColumnIndex("prabhavshali"))),
						String.valueOf(cur.getString(cur.getColumnIndex("color"))),
						String.valueOf(cur.getString(cur.getColumnIndex("mrut"))),
						String.valueOf(cur.getString(keyIndex)) });

			} while (cur.moveToNext());

			db.close();
		}
	}

	/**
	 * Deletes the booth's current voters rows and copies every temp_voters row into voters within
	 * one transaction. It then marks the booth's yaditype as listType and stamps last_update, with
	 * a 12-hour time and AM/PM marker, both in applicationinfo and in appInfo.
	 */
	public void copyUpdatedTable(String boothid) {
		String query = "select * from  temp_voters";

		System.out.println(query);

		DBConnection con = new DBConnection(getApplicationContext());
		SQLiteDatabase db = con.openDataBase();

		db.execSQL("delete  from voters where boothid=?", new Object[] { boothid });

		Cursor cur = db.rawQuery(query, null);

		query = "insert into voters values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		db.beginTransaction();

		SQLiteStatement insert = db.compileStatement(query);

		if (cur != null && cur.moveToFirst()) {
			do {
				String[] columnNames = cur.getColumnNames();

				for (int i = 0; i < columnNames.length; i++) {

					// Every column is bound as a string by position, so temp_voters must have as
					// many columns as the insert has placeholders.
					insert.bindString(i + 1, cur.getString(i));

				}

				insert.execute();

			} while (cur.moveToNext());
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		db.execSQL("update booths set " + " yaditype=? where boothno=? ", new Object[] { String.valueOf(listType), boothid });

		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm a");
		Calendar now = Calendar.getInstance();

		String time = formatter.format(now.getTime());

		db.execSQL("update applicationinfo set last_update='" + time + "'");

		appInfo.setLastUpdate(time);

		db.close();

	}

	/**
	 * readFully blocks until the first 50000 bytes have been read and discarded; a shorter stream
	 * throws EOFException, which is caught, and null is returned. The rest is read into memory
	 * with a buffer of at least one byte, even when available() reports 0.
	 */
	public InputStream dec(InputStream is) {
		InputStream myInputStream = null;
		try {
			byte[] buffer = new byte[50000];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// the first block of the stream is skipped
			new DataInputStream(is).readFully(buffer);
			int c;
			buffer = new byte[Math.max(is.available(), 1)];

			while ((c = is.read(buffer)) != -1) {
				bos.write(buffer, 0, c);
			}

			myInputStream = new ByteArrayInputStream(bos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return myInputStream;
	}

	/**
	 * True only when the storage is mounted read-only.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * Confirming stops the import at its next check of stop and closes the screen; a download or
	 * insert already under way runs on in the background.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListUpdateActivityOnline.this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are you sure to go back?");
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				System.out.println("BackPressed");

				if (importTask != null) {
					importTask.stopt();
				}

				finish();
			}
		});
		alertDialog.show();
	}

}
