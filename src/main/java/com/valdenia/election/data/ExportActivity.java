/*
 * Lets the user pick which voter attributes to export, then writes a zip on external storage
 * holding spreadsheets built from the local SQLite database. backupData turns the ticked list
 * entries into a comma-separated column string and passes it to BackupTask. Its background step
 * first writes a workbook of option flags, app info and two lookup tables, then one voters
 * workbook per distinct assembly and yadi pair, using the same string to choose which voters go
 * in. On success a dialog shows the zip path and its OK opens SettingsActivity; otherwise a toast
 * reports failure. A separate chain, GetMailingDetails to getmailDetails to SendMailTaskViaGmail,
 * fetches sender settings as JSON from a web service keyed by appsId and packs them with an export
 * path into a sendMailToMember holder, sharing mProgressDialog with the export.
 */
package com.valdenia.election.data;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnection;
import com.valdenia.election.mail.ConnectionDetector;
import com.valdenia.election.settings.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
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

 /**
  * Activity behind the export screen; lint warnings for the date formats and the hard-coded
  * storage path are suppressed for the whole class.
  */
 @SuppressLint({ "SimpleDateFormat", "SdCardPath", "SimpleDateFormat" }) 
 public class ExportActivity extends BaseActivity{

	 	
		 
		// Multiple-choice list of export options; its checked positions decide which names from
		// bcolumns join the column string.
		private ListView backupListView;
	 	ArrayAdapter<String> adapter;
	 	
		 // Appended in backupData by the position of each checked entry, so this order must match
		 // the order of the options array from resources; the background task only looks for these
		 // names as substrings of the joined string.
		 String[] bcolumns={"mrut","mobno","color","prabhavshali","castt"};
		 // Supplies the user-chosen part of the zip name; an empty value stops backupData from
		 // starting an export.
		 private EditText exportName;
		 private ProgressDialog mProgressDialog;

		
		 
		 ConnectionDetector cd;
		 Boolean isInternetPresent = false;
		 // Application id read in onCreate and sent as the appkey query value when mail details
		 // are fetched.
		 String appsId;
		 
	 	@Override
	    protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_export);
		 	setTypeFace();
		 	setActionBarTitle(getResources().getString(R.string.label_export), R.layout.titleview);
		 	appsId=appInfo.getApplicationid();
	  		backupListView=(ListView)findViewById(R.id.backupListView);
	 		exportName=(EditText)findViewById(R.id.backupName);
			String[] config_options=getResources().getStringArray(R.array.backup_options);	
			adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,config_options);			
			backupListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
			backupListView.setAdapter(adapter);
			
			// Every option starts ticked, so an untouched form exports all columns.
			for(int i=0; i<config_options.length;i++){      
				backupListView.setItemChecked(i, true); 
			}
			
			// Created once here and reused by every export and mail run instead of being rebuilt
			// per task.
			mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("Exporting...");
	        mProgressDialog.setIndeterminate(true);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	 	}
	 	
	 	public void backupData(View view) {
	 		
	 		// id and SrNo are always present. Because onCreate checks every position, the sparse
	 		// array holds an entry for each one and entry i is position i, so with only the first
	 		// and third ticked the string becomes "id,SrNo,mrut,color".
	 		String ColumnString="id,SrNo";
	 		SparseBooleanArray checked=backupListView.getCheckedItemPositions();
	 		for (int i=0; i<checked.size(); ++i)
		         if (checked.valueAt(i))
		        	 ColumnString+=","+bcolumns[i];
	 		// The joined column string is the task's single argument and is read there as
	 		// ColumnString1[0].
	 		if(!exportName.getText().toString().equals(""))
	 			new BackupTask().execute(ColumnString);
	 		else
	 			Toast.makeText(getApplicationContext(), "Please Enter File Name !", Toast.LENGTH_SHORT).show();
	 	}
	
	 	 // Shown after a successful export with "Location : " and the zip path as its message.
	 	 private void setAlert(String path)
	     {
				  AlertDialog.Builder adb = new AlertDialog.Builder(this);
				  adb.setTitle("Exported Successfully !!");
				  adb.setMessage(path);
				  adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int id) {
				     
				           // OK opens SettingsActivity first and then closes the dialog.
				           Intent config=new Intent(getApplicationContext(),SettingsActivity.class);
				     	   startActivity(config);
				           dialog.cancel();
				      }
				  });
				  adb.setIcon(R.drawable.ic_launcher);
				  adb.show();
				  
		}
	 	
	 	// Only starts GetMailingDetails; the lookup and the mail task run off the UI thread, with
	 	// epath carried through to the holder.
	 	public void sendSMS(String epath){		
	 		
	 		new GetMailingDetails().execute(epath);	
	 	}
	 	
	
	 	 // Generic message dialog; the OK listener is empty, so pressing it just closes the
	 	 // dialog.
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
	 	 
	 // Runs on GetMailingDetails' background thread: downloads the response at data, parses it as
	 // JSON and, when the From object is non-empty, starts SendMailTaskViaGmail with the sender
	 // settings, the EmailTo address and epath.
	 private void getmailDetails(String data,String epath){
		 	String getData_url =data;
			URL url2 = null;
			try {
				url2 = new URL(getData_url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				URLConnection connection = url2.openConnection();
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();			
				
				// The body is read in chunks of up to 1000 bytes into memory until read returns -1
				// at end of stream.
				byte[] buffer = new byte[1000];

				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					  byteArrayOutputStream.write(buffer, 0, length);
				}
			
				// Bytes are decoded with the platform default charset.
				String stringresult = new String(byteArrayOutputStream.toByteArray());			
				// Expected shape: a From object holding host, port, sport, user and password, plus
				// a top-level EmailTo string; any missing key throws JSONException.
				JSONObject contentjason = new JSONObject(stringresult);
	        	JSONObject From = contentjason.getJSONObject("From");
	        	From.getString("user");
	        	if(From.length()!=0){
	        		
	        		// user fills both the login slot and the sender slot, and the password lands
	        		// in the holder's pass field.
	        		sendMailToMember s=new sendMailToMember(From.getString("host"),From.getString("port"),From.getString("sport"),From.getString("user"),From.getString("password"),From.getString("user"),contentjason.getString("EmailTo"),epath);

	    	 		SendMailTaskViaGmail myTask = new SendMailTaskViaGmail();
	    	 		myTask.execute(s);
	        		
	        	}			
				
			} catch (IOException e) {
				// Network and JSON failures are only printed, so no mail task starts and the user
				// sees no message.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}        

		 }
	 
	 
	
	 	
	 	 
	 	 
	 	 // True only when storage is mounted read-only; onPreExecute pairs it with
	 	 // isExternalStorageAvailable.
	 	 public static boolean isExternalStorageReadOnly() {
	 	        String extStorageState = Environment.getExternalStorageState();
	 	        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
	 	    }
	 	 
	 	

//Packing Class That Use for SendMail through Asyn Task ...
	 	public static class sendMailToMember{
	 	
	 	 	/**
	 	 	 * Plain holder handed to SendMailTaskViaGmail; port and sport stay strings exactly as
	 	 	 * read from the JSON.
	 	 	 */
	 	 	String host;
	 	 	String port;
	 	 	String sport;
	 	 	String user;
	 	 	String password;
	 	 	String pass;
	 	 	String from;
	 	 	String to;
	 	 	String epath;
	 	 	

	 	 	sendMailToMember(String _host,String _port,String _sport,String _user,String _pass,String _from,String _to,String _epath) {
	 	 			this.host = _host;
	 	 			this.port = _port;
	 	 			this.sport = _sport;
	 	 			this.user = _user;
	 	 			this.pass = _pass;
	 	 			this.from = _from;
	 	 			this.to = _to;
	 	 			this.epath = _epath;
	 	 			
	 	 	}
	 	 	
	 	}
	 	 
	 	
	 	 // True only for the fully writable mounted state.
	 	 public static boolean isExternalStorageAvailable() {
	 	        String extStorageState = Environment.getExternalStorageState();
	 	        return Environment.MEDIA_MOUNTED.equals(extStorageState);
	 	    }

	 	 
	 	// Sets the shared dialog text to "Exporting " followed by the first argument, e.g.
	 	// "Exporting Writing"; it reads progress[0], so callers must pass at least one argument.
	 	protected void onProgressUpdate(String... progress) {
	        
			mProgressDialog.setMessage("Exporting " + progress[0]);
		}

		// Returns the zip path on success or null on any exception; onPostExecute picks the dialog
		// or the failure toast from that.
		private class BackupTask extends AsyncTask<String, String, String>
	 	{
	 		/**
	 		 * Used only in log messages while the first workbook is written.
	 		 */
	 		private File file;		
	 		private String bname;
	 		private String exportPath;
		  @Override
		  protected String doInBackground(String... ColumnString1)
		  {
			  
			  try
			  {
		
					
				  //create folder
				  File dir = new File(Environment.getExternalStorageDirectory()+"/election/export");
				// The return value is ignored; if the folder cannot be created, opening the zip
				// stream below throws and the task returns null.
				dir.mkdirs();
				  
				  String columnsString=ColumnString1[0];
			      DBConnection con = new DBConnection(getApplicationContext());
					 SQLiteDatabase db = con.openDataBase();
					 System.out.println("ColumnString : "+columnsString);
					 String cols[]={};
					 int cnt=0;

					 String filename="Export.xls";
					 String folderPath= Environment.getExternalStorageDirectory()+"/election/export/";
					 
					 // The pattern gives day name, day, month and AM/PM marker, so exporting again
					 // with the same name in the same half-day reuses the path and overwrites the
					 // earlier zip.
					 SimpleDateFormat formatter = new SimpleDateFormat("E_dd_MM_a");
					 Calendar cal = Calendar.getInstance();
					 System.out.println("Now: "+formatter.format(cal.getTime()));	
					 
					 bname=exportName.getText().toString()+"_"+formatter.format(cal.getTime());		 
					 
					 exportPath=folderPath+"Export_"+bname+".zip";
					 
					 FileOutputStream fos = new FileOutputStream(exportPath);
					 ZipOutputStream zos = new ZipOutputStream(fos);			
				    
			    
					String fname=folderPath+filename;					   
					
					//Xls Start
									
					HSSFWorkbook workbook = new HSSFWorkbook();
					 
				CellStyle headStyle = workbook.createCellStyle();
				   headStyle.setFillForegroundColor(HSSFColor.LIME.index);
				   headStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
				   Sheet sheet = workbook.createSheet("ExportSetting");			
					

					// Nine headers, while the value row below has eight entries, so the last
					// header column stays empty in row 1.
					String head[]={"castt","color","pattabadal","karykartano","mrut","mobno","family","prabhavshali","sa"};
					
					Row row = sheet.createRow(0);
					   for(int index = 0; index < head.length; index++){     
						  Cell cell = row.createCell(index);
						  cell.setCellValue(head[index]);
					   }
					   
					   row = sheet.createRow(1);
					   String cellStrings[]={};
					   String sortOrder[]={};
					   
					   // Each entry is "True" when the column string contains that name;
					   // pattabadal, karykartano and family are always "False". For
					   // "id,SrNo,mrut,color" this gives False, True, False, False, True, False,
					   // False, False.
					   cellStrings=new String[]{ColumnString1[0].contains("castt")?"True":"False",ColumnString1[0].contains("color")?"True":"False","False","False",ColumnString1[0].contains("mrut")?"True":"False",ColumnString1[0].contains("mobno")?"True":"False","False",ColumnString1[0].contains("prabhavshali")?"True":"False"};
					 	// Same flags kept in sortOrder; the voter filter reads them at indexes 0,
					 	// 1, 4, 5 and 7.
					 	sortOrder=new String[]{ColumnString1[0].contains("castt")?"True":"False",ColumnString1[0].contains("color")?"True":"False","False","False",ColumnString1[0].contains("mrut")?"True":"False",ColumnString1[0].contains("mobno")?"True":"False","False",ColumnString1[0].contains("prabhavshali")?"True":"False"};			
					   // The loop body runs exactly once.
					   do{
						   for(int index = 0; index < cellStrings.length; index++){     
							   Cell cell = row.createCell(index);
							   cell.setCellValue(cellStrings[index]);  
						   }
					   }while(false);
					   
					   //Application info
					   sheet = workbook.createSheet("applicationinfo");			
					   // The header gets an extra empty cell after the four names; the data row
					   // repeats that layout with app id, prabhag number, registered name and a
					   // literal "sa".
					   head=new String[]{"applicationid","prabhagno","registeredto","sa"};
						   
							row = sheet.createRow(0);
						   for(int index = 0; index < head.length; index++){     
							  Cell cell = row.createCell(index);
							  cell.setCellValue(head[index]);
						   }
						   Cell endcell = row.createCell(head.length);
						   endcell.setCellValue("");
						   
						   row = sheet.createRow(1);
						   cellStrings=new String[]{appInfo.getApplicationid(),appInfo.getPrabhagno(),appInfo.getRegisteredto(),"sa"};
						  	   					
						   for(int index = 0; index < cellStrings.length; index++){     
							   Cell cell = row.createCell(index);
							   cell.setCellValue(cellStrings[index]);  
						   }
						   Cell endcells = row.createCell(cellStrings.length);
						   endcells.setCellValue("");
						   
					        //Yadi Info
						   sheet = workbook.createSheet("yadiinfo");
							// Copies every column and row of yadiinfo; the header ends with an
							// extra "sa" cell and each data row with an empty cell in that column.
							String quer="SELECT * FROM yadiinfo";	
							Cursor cur=db.rawQuery(quer,null);
							cols=cur.getColumnNames();
							
							 row = sheet.createRow(0);
							   for(int index = 0; index < cols.length; index++){     
								  Cell cell = row.createCell(index);
								  cell.setCellValue(cols[index]);
							   }
							   Cell endcellss = row.createCell(cols.length);
							   endcellss.setCellValue("sa");
							   
							   // Data rows start at row 1, below the header.
							   cnt=1;
								if (cur != null) {
									if (cur.moveToFirst()) {
										do {
											   row = sheet.createRow(cnt); 
											   for(int index = 0; index < cols.length; index++){     
												   Cell cell = row.createCell(index);
												   cell.setCellValue(cur.getString(cur.getColumnIndex(cols[index])));  
												} 
											   Cell endcellstt = row.createCell(cols.length);
											   endcellstt.setCellValue("");
											   cnt++;
										} while (cur.moveToNext());
									}
								}
								
								//CAST INFO
						   sheet = workbook.createSheet("castt");						   
						    // The previous cursor is closed before cur is reused; castt is copied
						    // with the same layout as yadiinfo.
						    quer="SELECT * FROM castt";	
								cur.close();
								cur=db.rawQuery(quer,null);
								cols=cur.getColumnNames();
								
								 row = sheet.createRow(0);
								   for(int index = 0; index < cols.length; index++){     
									  Cell cell = row.createCell(index);
									  cell.setCellValue(cols[index]);
								   }
								   Cell endcellsss = row.createCell(cols.length);
								   endcellsss.setCellValue("sa");
								   
								   cnt=1;
									if (cur != null) {
										if (cur.moveToFirst()) {
											do {
												   row = sheet.createRow(cnt); 
												   for(int index = 0; index < cols.length; index++){     
													   Cell cell = row.createCell(index);
													   cell.setCellValue(cur.getString(cur.getColumnIndex(cols[index])));  
													} 
												   Cell endcellststt = row.createCell(cols.length);
												   endcellststt.setCellValue("");
												   cnt++;
											} while (cur.moveToNext());
										}
									}
									
					
					FileOutputStream os = null;
					file = new File(fname);
					publishProgress("Writing");
					 
					try
					{
						   ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							   try 
							   {
								   // The workbook is serialized into memory and then copied into
								   // the zip entry, so no separate .xls file is left on disk.
								   workbook.write(outputStream);
								    Log.w("FileUtils", "Writing file" + file);
							   
								   // Entry names must be unique within one ZipOutputStream. This
								   // fixed name must not match any "<assembly>_<yadi>.xls" entry
								   // added later.
								   ZipEntry entry = new ZipEntry("Export.xls");
					               zos.putNextEntry(entry);
					             
					               zos.write(outputStream.toByteArray());
					             
					               zos.closeEntry();
					               
							   } catch(IOException e) {
								    // Write failures are only logged; the task goes on to the
								    // voter workbooks.
								    Log.w("FileUtils", "Error writing " + file, e);
								    
							   } catch (Exception e) {
							   Log.w("FileUtils", "Failed to save file", e);
							    } finally {
							    try { if (null != os)
							     os.close();
							    } catch (Exception ex) {
							    	
							    }
							   }
							   
						   }
						 
				        finally
				        {
				          if (os != null) {
				            try
				            {
				              os.close();
				            }
				            catch (Exception e) {}
				          }
				        }			
						// Closes the castt cursor before cur is reused for the pair query.
						cur.close();
						
				        	 		
		    		    		    // Each distinct pair is stored as "assemblyno,yadino", e.g.
		    		    		    // "12,3", and split on the comma again for the query
		    		    		    // arguments.
		    		    		    ArrayList<String> AVPair = new ArrayList<String>();
		    		    		    String  quer1 = "select distinct assemblyno,yadino from voters";
		    		    		    cur=db.rawQuery(quer1,null);
		    		    		    if (cur != null) {
		    	    			        if (cur.moveToFirst()) {
		    	    			            do {
		    	    			            	String combainer= cur.getString(0)+","+cur.getString(1);
		    	    			            	AVPair.add(combainer);
		    	    			            } while(cur.moveToNext());
		    	    			        }
		    	    			    }
		    		    		    cur.close();
		    		    		  
		    		    		  // One workbook and one zip entry per pair, each built and
		    		    		  // written before the next, so only one voters workbook is in
		    		    		  // memory at a time.
		    		    		  for (int i1 = 0; i1 < AVPair.size(); i1++) {
		    		    			  
		    		    			  HSSFWorkbook workbook1 = new HSSFWorkbook();
		    		    			  Sheet sheet1 = workbook1.createSheet("voters");
		    		    			  // Selects twelve columns; the where clause is completed
		    		    			  // below from the ticked options.
		    		    			  String  quer2 = "select id, assemblyno,yadino,srno,mobno,familyid,pattabadal,prabhavshali,color,mrut,castid,karykartano from voters where ";
		    								
		    									// The header has thirteen names ending in "sa" plus
		    									// an empty fourteenth cell.
		    									String[] cols1={"id", "assemblyno","yadino","srno","mobno","familyid","pattabadal","prabhavshali","color","mrut","castid","karykartano","sa"};
		    									
		    									 row = sheet1.createRow(0);
		    									  for(int index1 = 0; index1 < cols1.length; index1++){     
		    										  Cell cell = row.createCell(index1);
		    										  cell.setCellValue(cols1[index1]);
		    									   }
		    									  Cell endcellssst = row.createCell(cols1.length);
		    									  endcellssst.setCellValue("");
		    									// A voter is kept when any ticked option's column
		    									// holds a non-default value: a caste other than '0',
		    									// a colour other than white, or a non-empty mrut,
		    									// mobno or prabhavshali.
		    									String conditionstring="";
		    								
		    										if(sortOrder[0].equals("True")){                //castt
		    											conditionstring+=" castid!='0' or";
		    										}
		    										if(sortOrder[1].equals("True")){               //Color
		    											conditionstring+=" color!='white' or";
		    										}
		    										if(sortOrder[4].equals("True")){               //mrut
		    											conditionstring+=" mrut!='' or";
		    										}
		    										if(sortOrder[5].equals("True")){               //mobno
		    											conditionstring+=" mobno!='' or";
		    										}
		    										
		    										if(sortOrder[7].equals("True")){                //prabhavshali
		    											conditionstring+=" prabhavshali!='' or";
		    										}
		    										// With castt and mobno ticked this gives "(
		    										// castid!='0' or mobno!='' or) and assemblyno=? and
		    										// yadino=?", which the replace below turns into "(
		    										// castid!='0' or mobno!='' ) and ...".
		    										quer2+="("+conditionstring+") and assemblyno=? and yadino=?";
		    										// drop the trailing "or" before the closing parenthesis; with no
		    										// option ticked the empty group "()" becomes "(0)", which matches
		    										// no voter
		    										quer2=quer2.replace("or)", ")").replace("()", "(0)");
		    					 		 			
		    												// The pair values are bound as query arguments
		    												// rather than pasted into the SQL text.
		    												cur=db.rawQuery(quer2,new String[]{AVPair.get(i1).split(",")[0],AVPair.get(i1).split(",")[1]});
		    									   	  
		    									   	  if (cur!=null) {
		    												 if (cur.moveToFirst()) {
		    													   // Replaced by the cursor's twelve names, which lack
		    													   // "sa", so each data row fills twelve cells and puts
		    													   // an empty cell under the "sa" header.
		    													   cols1=cur.getColumnNames();
		    													   int cnt1=1;
		    													 do {
		    														   row = sheet1.createRow(cnt1); 
		    														   System.out.println((cnt1+1)+" : "+cols1[4]+" : "+cur.getString(cur.getColumnIndex(cols1[4])));
		    														   
		    														   for(int index = 0; index < cols1.length; index++){     
		    															   Cell cell = row.createCell(index);
		    															   cell.setCellValue(cur.getString(cur.getColumnIndex(cols1[index])));  
		    															} 
		    														   Cell endcellsssttt = row.createCell(cols1.length);
		    														   endcellsssttt.setCellValue("");
		    														  
		    														   cnt1++;
		    												  } while (cur.moveToNext());
		    												 }
		    												   
		    											 }  
		    									   	  
		    												// Closed even when no voter matched; the entry is
		    												// then written with only the header row.
		    												cur.close();
		    												ByteArrayOutputStream outputStream1 = new ByteArrayOutputStream();
														workbook1.write(outputStream1);							  
														// The comma becomes "_" in the entry name, so assembly "12" with
														// yadi "3" gives "12_3.xls" and assembly "1" with yadi "23"
														// gives "1_23.xls".
														ZipEntry entry1 = new ZipEntry(AVPair.get(i1).replace(",", "_")+".xls");
														zos.putNextEntry(entry1);
														zos.write(outputStream1.toByteArray());
											             zos.closeEntry();
		    									   										
		    			}
		    						
		    		    
					// Closing the zip finishes the archive; an exception before this point leaves
					// a partial file on disk and makes the task return null.
					zos.close();			
					con.close();
			}catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}
				// Reached only when the whole zip was written; a caught exception returns null.
				return exportPath;
			  
		  }		
		 
		  @Override
		  protected void onPreExecute()
		  {
			  // Missing or read-only storage is only logged; the task still runs and then fails
			  // when opening the zip stream, returning null.
			  if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
			         Log.e("", "Storage not available or read only");

			         
			     }
			  // Shown on the UI thread before doInBackground starts.
			  mProgressDialog.show();
		  }
		 
		  @Override
		  protected void onPostExecute(String result)
		  {
			  mProgressDialog.dismiss();
			  if(result!=null)
			  	setAlert("Location : "+result);
			  else
			  	Toast.makeText(getApplicationContext(), "Export Failed !", Toast.LENGTH_SHORT).show();
		  }
	}
	 	
		
		 
	 	
		// Receives one holder; the Boolean it returns picks the toast in onPostExecute.
		private class SendMailTaskViaGmail extends AsyncTask<sendMailToMember, Integer, Boolean> {
			

		    @Override
		    protected Boolean doInBackground(sendMailToMember... exportPath) {
		    	boolean b = false;
		        try {		        	
		        	onProgressUpdate();		            
		            
			        // substring keeps the leading slash, so ".../export/Export_a.zip" gives
			        // "/Export_a.zip" and attachment_path becomes the export folder plus that
			        // name.
			        String fileName=exportPath[0].epath.substring(exportPath[0].epath.lastIndexOf("/"));                          // get the file name 
			        String attachment_path=Environment.getExternalStorageDirectory()+"/election/export"+fileName;
				   
			   		} 
			     catch (Exception e) {
				   // Any exception is logged and the result stays false.
				   Log.e("MailApp", "Could not send email", e);

		        }
		        return b;
		    }

		    @Override
		    protected void onPreExecute() {
		        // Only changes the shared dialog's text; it does not show the dialog.
		        mProgressDialog.setMessage("wait mail sending progress...");
		       
		    }

		    @Override
		    protected void onPostExecute(Boolean result) {
		    	
		        // Dismissed whatever the result, before the toast.
		        mProgressDialog.dismiss();
		        if (result) {
		            Toast.makeText(ExportActivity.this, "Email was sent successfully.", Toast.LENGTH_LONG).show();
		        } else {
		            Toast.makeText(ExportActivity.this, "Email was not sent.", Toast.LENGTH_LONG).show();
		        }
		        super.onPostExecute(result);
		    }
		}

		// Always returns null; the work happens in getmailDetails, which starts the mail task
		// itself.
		private class GetMailingDetails extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... epath) {					
				// appsId is appended as the appkey query value without encoding.
				String url1="https://api.example/api/mlaservices/Emaildetails?appkey="+appsId;    		                      
				     
				getmailDetails(url1,epath[0]);
	            return null;	        
				}
		}
	 
}
