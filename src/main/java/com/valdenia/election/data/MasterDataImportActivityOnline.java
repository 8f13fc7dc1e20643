/*
 * Lets the user tick polling booths and downloads each one's voter data, importing it into the
 * local SQLite database. The booth list comes from VoterDao, filtered by the village spinner or by
 * the search box, and is drawn as one checkbox per booth. Booths already downloaded are shown in
 * green and are left out when "select all" is used. The Download button starts an ImportTask on a
 * snapshot of the ticked booths. For each booth the task fetches a zip into a temporary file,
 * passes every workbook entry through dec, and inserts its "voters" sheet in one transaction. It
 * then turns that booth's checkbox green, and Back during a download asks for confirmation and
 * sets the shared stop flag.
 */
package com.valdenia.election.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import nashik.uddhav.nimse.R;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class MasterDataImportActivityOnline extends BaseActivity {

	ArrayList<Integer> colIndexes;
	private TextView importStatus;
	private Button download;
	private ProgressBar progress;
	private ImportTask importTask;
	private EditText searchString;
	/**
	 * Set by ImportTask.stopt from the Back dialog; the booth loop and the zip-entry loop both
	 * check it before each step, so a running download ends after its current step.
	 */
	private boolean stop;
	/**
	 * Ticked booths, kept in step with cbs: both are appended and removed together, so index i in
	 * one matches index i in the other.
	 */
	private ArrayList<Booths> selected;
	private LinearLayout parts;
	private CheckBox selectAll;
	private ArrayList<CheckBox> cbs;
	private ArrayList<String> downloadedvillages;
	/**
	 * Booth numbers already present locally, loaded once at the end of onCreate; loadVillage uses
	 * it for colouring and to exclude booths from "select all".
	 */
	private ArrayList<String> downloadedBooths;
	private ProgressDialog mProgressDialog;
	/**
	 * True from onPreExecute until a download finishes successfully without being stopped;
	 * onBackPressed only asks for confirmation while it is true.
	 */
	public boolean downloading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_masterdata_import_online);
		this.setActionBarTitle(
				getResources().getString(R.string.label_import),
				R.layout.titleview);
		
		// Creates the temp directory on external storage up front; mkdirs simply returns false if
		// it already exists.
		File f = new File(Environment.getExternalStorageDirectory() + "/temp/");
		f.mkdirs();
		
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Analyzing...");
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		importStatus = (TextView) findViewById(R.id.importStatus);
		selectAll = (CheckBox) findViewById(R.id.selectAll);
		colIndexes = new ArrayList<Integer>();
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);
		VoterDao db = new VoterDao(getApplicationContext());
		ArrayList<String> villages = db.getVillages();
		Spinner villageSpinner = (Spinner) findViewById(R.id.assembly);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, villages);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		villageSpinner.setAdapter(dataAdapter);
		villageSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Each spinner selection rebuilds the list for that village as an exact
						// match with nothing ticked.
						loadVillage(villageSpinner.getSelectedItem()
								.toString(), false, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		parts = (LinearLayout) findViewById(R.id.parts);
		download = (Button) findViewById(R.id.download);
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				importTask = new ImportTask();
				importTask.execute("");

			}
		});

		searchString = (EditText) findViewById(R.id.searchString);
		searchString.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds the list using the typed text with like set to true,
				// which also clears any ticks.
				loadVillage(searchString.getText().toString(), true, false);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		selectAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					// Rebuilding with selectAll true ticks every booth not yet downloaded;
					// unticking rebuilds with none ticked.
					loadVillage(villageSpinner.getSelectedItem().toString(),
							false, true);
				} else {
					loadVillage(villageSpinner.getSelectedItem().toString(),
							false, false);
				}
			}
		});

		VoterDao dbase = new VoterDao(getApplicationContext());
		downloadedBooths = dbase.getDownloadedBooths();

	}

	/**
	 * Replaces the checkbox list for the given village or search text and resets selected and cbs,
	 * so ticks never carry over between rebuilds.
	 */
	protected void loadVillage(String assembly, boolean like, boolean selectAll) {
		VoterDao db = new VoterDao(getApplicationContext());
		final ArrayList<Booths> booths = db.getBooths(assembly, like);
		parts.removeAllViews();
		selected = new ArrayList<Booths>();
		cbs = new ArrayList<CheckBox>();

		for (int i = 0; i < booths.size(); i++) {
			final Booths booth = booths.get(i);
			LinearLayout linLayout = new LinearLayout(this);
			linLayout.setOrientation(LinearLayout.VERTICAL);

			ViewGroup.LayoutParams linLayoutParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final CheckBox checkBox = new CheckBox(getApplicationContext());
			checkBox.setText(booth.getBoothno() + " " + booth.getVillage());
			checkBox.setTextColor(Color.BLACK);
			checkBox.setLayoutParams(linLayoutParam);

			// Downloaded booths are never pre-ticked; in the else branch the lists are fresh, so
			// the removes do nothing.
			if (selectAll && !downloadedBooths.contains(booth.getBoothno())) {
				checkBox.setChecked(true);
				selected.add(booth);
				cbs.add(checkBox);
			} else {
				checkBox.setChecked(false);
				selected.remove(booth);
				cbs.remove(checkBox);
			}

			// This overrides the black set above: green marks a booth already downloaded, white
			// one that is not.
			if (downloadedBooths.contains(booth.getBoothno())) {
				checkBox.setTextColor(Color.GREEN);

			} else {
				checkBox.setTextColor(Color.WHITE);
			}

			// Manual ticks append to or remove from both lists together, which keeps the booth at
			// index i paired with box i.
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						selected.add(booth);
						cbs.add(checkBox);
					} else {
						selected.remove(booth);
						cbs.remove(checkBox);
					}
				}
			});

			parts.addView(checkBox);

		}
	}

	/**
	 * Runs the downloads off the UI thread; progress strings go to onProgressUpdate, and the
	 * result "success" or "nerror" goes to onPostExecute.
	 */
	private class ImportTask extends AsyncTask<String, String, String> {

		private String current;

		private String status = "";

		// the booths ticked when the download started, and their boxes: the screen's lists change
		// as the user searches and ticks while it runs
		private final ArrayList<Booths> booths = new ArrayList<Booths>(selected);
		private final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>(cbs);

		public ImportTask() {
		
		}

		/**
		 * A "completed" update carries the booth's index as its second value and turns that box
		 * green; any other value is shown as "status(value) : current".
		 */
		protected void onProgressUpdate(String... progress) {
			if (progress[0].equals("completed")) {
				System.out.println(progress[0] + " : " + progress[1] + boxes.get(Integer.parseInt(progress[1])).getText());
				boxes.get(Integer.parseInt(progress[1])).setTextColor(
						Color.GREEN);
			} else {
				importStatus.setText(status + "(" + progress[0] + ")" + " : "
						+ current);
			}
		}

		public void stopt() {
			stop = true;
		}

		/**
		 * Reads the list type from update.txt, then downloads and imports each snapshotted booth
		 * in order. The first exception ends the whole run with "nerror"; booths imported earlier
		 * stay in the database.
		 */
		@Override
		protected String doInBackground(String... path) {
			String result;
			try {
                int listType = 0;
				try{
					// The first line of update.txt is read for its number before the first colon:
					// a line "3:..." gives list type 3.
					URL url = new URL("https://data-server.example/app/election/"+appInfo.getPrabhagno()+"/"+appInfo.getApplicationid()+"/update.txt");
					url.openConnection();
					InputStream is = url.openStream();
					BufferedReader dis = new BufferedReader(new InputStreamReader(is));
					String line = dis.readLine();
					dis.close();
					listType = Integer.parseInt(line.split(":")[0]);
					
				} catch (ConnectException e) {
                    listType = -1;
					e.printStackTrace();
				} catch(UnknownHostException e){
                  listType = -1;
                  e.printStackTrace();
                    
                } catch (IOException | RuntimeException e) {
					// Any other failure, such as an empty file or a non-numeric line, leaves the
					// list type at 0, the same as a missing value.
					e.printStackTrace();
				}
				
				DBConnection con = new DBConnection(getApplicationContext());
        	        // i indexes the snapshot, so it also names the box that "completed" turns
        	        // green.
        	        for (int i = 0; i < booths.size() && !stop; i++) {
        	        	Booths b = booths.get(i);
        	        	System.out.println(b.getAssemblyno()+"_"+b.getBoothno());
        	        	// Every booth reuses the same temp.zip, overwriting the previous one.
        	        	String p = Environment.getExternalStorageDirectory()
                                    + "/temp.zip";
        	            this.current = b.getBoothno() + " " + b.getVillage();
        	            this.status = "Downloading";
        	        	
        	        	publishProgress("0");
        	        	// The zip name is the trimmed assembly and booth numbers joined by an
        	        	// underscore, under the booth's assembly folder.
        	        	URL url = new URL("https://data-server.example/app/election/"+b.getAssemblyno()+"/"+appInfo.getApplicationid()+"/"+b.getAssemblyno().trim()+"_"+b.getBoothno().trim()+".zip");
        	            url.openConnection();
        	            InputStream is = url.openStream();
        	            OutputStream os = new FileOutputStream(p);

        	            byte data[] = new byte[10000];
        	            int total = 0;
        	            int count;
        	            
        	            
        	            while ((count = is.read(data)) != -1) {
        	                    os.write(data, 0, count);
        	                    System.out.println(count);
        	                    // Integer division is applied to each chunk: a full 10000-byte
        	                    // read adds 10, while a read under 1000 bytes adds 0, so the "kb"
        	                    // figure can fall short.
        	                    total += (count/1000);
        	                    publishProgress(total+" kb");
        	            }
        	            is.close();
        	            os.close();
        	            
        	        	
        	        	
        	            this.current = b.getBoothno() + " " + b.getVillage();
        	            
        	        	File filePath = new File(p);
        	        	// The zip is opened twice: the stream lists the entries, and ZipFile
        	        	// supplies each entry's content.
        	        	ZipFile zipFile = new ZipFile(filePath);
        	        	ZipInputStream zipIs = new ZipInputStream(new FileInputStream(filePath));
        	    		ZipEntry zEntry;
        	    		// Restarts the per-booth row counter that importSheet reports as progress.
        	    		this.count = 0;
        	    		this.status = "Importing";
        	    		publishProgress("0");
        	    		while ((zEntry = zipIs.getNextEntry()) != null && !stop) {
        	    			System.out.println(zEntry.getName());
        	    			// Each entry's bytes pass through dec before POI parses them as an
        	    			// .xls workbook.
        	    			HSSFWorkbook work = new HSSFWorkbook(dec(zipFile.getInputStream(zEntry)));
        	    			mProgressDialog.dismiss();
        	    				// Entries named Export.xls are skipped; every other entry has its
        	    				// "voters" sheet imported.
        	    				if(!zEntry.getName().equals("Export.xls")){
		    	    				importSheet("voters", work.getSheet("voters"),
		    	    						con.openDataBase());
		    	    				
			                    	publishProgress("completed",i+"");
			                    	
			                    	// The booth's yaditype is only written when a real list type
			                    	// was read, meaning neither 0 nor -1.
			                    	if(listType != 0 && listType != -1){
				                    	con.openDataBase().execSQL("update booths set  yaditype=? where boothno=? ",
				                    			new Object[] { String.valueOf(listType), b.getBoothno() });
			                    	}
          	    				}
        	    		}
        	    		zipIs.close();
        	    		zipFile.close();
        	    		
                
        	        }
        	        
        	        // Also reached after a stop, since the loops just end early.
        	        result = "success";
					
			} catch (Exception e) {
				e.printStackTrace();
				result = "nerror";
			}

			return result;
		}

		ArrayList<String> rowValues;

		/**
		 * Inserts every data row of the sheet into the table of the same name, using row one only
		 * to size the column list; all rows commit together or none do.
		 */
		private void importSheet(String sheetName, HSSFSheet hssfSheet,SQLiteDatabase db) {
			System.out.println("Importing : " + sheetName);
			String valuesString = "?";
			Iterator<Row> rowIterator = hssfSheet.iterator();
			if (rowIterator.hasNext()) {
				Row row = rowIterator.next();
				ArrayList<String> columnHeaders = readRow(row);

				// With n header cells the statement gets n-1 placeholders: 50 headers give 49, so
				// the last header column is never bound.
				for (int i = 1; i < columnHeaders.size() - 1; i++) {
					valuesString += ",?";
				}
				db.beginTransaction();
				String sql = "insert into " + sheetName + " values("
						+ valuesString + ")";
				SQLiteStatement insert = db.compileStatement(sql);

				while (rowIterator.hasNext()) {
					Row hssfRow = rowIterator.next();
					rowValues = readRow(hssfRow);
					for (int j = 0; j < columnHeaders.size() - 1; j++) {
						// Columns 41–44, 46 and 47 (0-based) are always stored empty and column 48
						// always as "Non_Voted", whatever the sheet holds; with fewer than 50
						// headers some of these are never reached.
						if(j>40 && j<45 || j==46 || j==47){
							insert.bindString(j + 1, "");							
						} else if(j==48){
							insert.bindString(j + 1, "Non_Voted");
						} else {
					   // Rows shorter than the header are padded with empty strings.
					   insert.bindString(j + 1, j < rowValues.size() ? rowValues.get(j) : "");
						}
					}
					try {
						if (sheetName.equals("voters")) {
							// Counted before execute, so a failing row is still included in the
							// reported count.
							count++;
							publishProgress(count + "");
						}
						insert.execute();
					} catch (Exception e) {
						// the booth's rows are rolled back and the download fails, rather than go on without this one
						db.endTransaction();
						db.close();
						throw e;
					}

				}
				// Committed only after every row succeeds; the database is closed either way, so
				// each call opens its own connection.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}

		/**
		 * Writes one row to standard output, each value followed by a tab.
		 */
		private void printRow(ArrayList<String> values) {
			for (int i = 0; i < values.size(); i++) {
				System.out.print(values.get(i) + "\t");
			}
			System.out.println();
		}
		
		/**
		 * Rows inserted for the current booth; reset in doInBackground before each booth.
		 */
		private int count;

		/**
		 * Returns the row's cells as text up to its last cell, with "" for empty positions; a row
		 * with no cells gives an empty list.
		 */
		private ArrayList<String> readRow(Row row) {
			ArrayList<String> values = new ArrayList<String>();

			// by column, as a blank cell may be missing from the row
			for (int i = 0; i < row.getLastCellNum(); i++) {
				Cell cell = row.getCell(i);
				values.add(cell == null ? "" : cell.toString());
			}
			return values;
		}

		@Override
		protected void onPreExecute() {
			// Shows the spinner and marks a download as running, so Back will ask first.
			progress.setVisibility(View.VISIBLE);
			downloading = true;

		}

		@Override
		protected void onPostExecute(String result) {
			progress.setVisibility(View.INVISIBLE);
			// A stopped run still returns "success" but leaves the status text and the downloading
			// flag unchanged; the update service starts whenever appInfo reports online booths.
			if (result.trim().equals("success")) {
				if(!stop){
				importStatus.setText("Data Downloaded Successfully");
				downloading = false;
				}
				
				if (appInfo.isOnlineBooths()) {
					Intent intent = new Intent(MasterDataImportActivityOnline.this,
							DataUpdateCheckService.class);
					startService(intent);
				}
			} else if (result.trim().equals("nerror")) {
				Toast.makeText(getApplicationContext(),
						"Unable To Download File!", Toast.LENGTH_SHORT).show();
			} 

		}

	}

	/**
	 * Returns the stream's content minus its first 50000 bytes, held in memory. A stream shorter
	 * than that makes readFully throw, which is caught, and then null is returned.
	 */
	public InputStream dec(InputStream is) {
		InputStream myInputStream = null;
		try {
			
			byte[] buffer = new byte[50000];

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// the first block of the stream is skipped
			new DataInputStream(is).readFully(buffer);

			// The buffer is sized by what is available now, with at least one byte, so the loop
			// always makes progress; the loop reads until end of stream regardless of this size.
			buffer = new byte[Math.max(is.available(), 1)];
			while (true) {
				int b = is.read(buffer);
				if (b == -1)
					break;
				bos.write(buffer, 0, b);
			}
			myInputStream = new ByteArrayInputStream(bos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return myInputStream;
	}

	/**
	 * Forces the cell to string type before reading so numbers come back as text, then trims; a
	 * missing cell gives "".
	 */
	private String readCell(Row row, int index) {
		String cellData = "";
		Cell cell = row.getCell(index);

		if (cell != null) {
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cellData = cell.toString().trim();
		}
		return cellData;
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
	 * True only when storage is mounted writable.
	 */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/**
	 * While a download runs, Back needs confirmation: YES stops the task and closes the screen, NO
	 * keeps both running.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are you sure to go back?");
		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("BackPressed");
						if (importTask != null) {
							importTask.stopt();
						}
						finish();
					}
				});
		if(downloading){
		alertDialog.show();
		} else {
			finish();
		}
	}

}
