/*
 * Lists the distinct values of one voter column with their counts, filters them as the user types,
 * and opens a voter search restricted to the tapped value. Each text change and each onResume
 * starts a fresh ListByTask, which waits briefly, calls VoterDao.getCountBy on a background thread
 * and swaps the rows into listby, the list that backs the adapter. For the village and yadino
 * keys, a long press offers to delete the value after a confirmation and then reloads the list.
 */
package com.valdenia.election.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.adapters.ListByArrayAdapter;
import com.valdenia.election.model.CountByBean;
import com.valdenia.election.searchvoter.SearchVoterActivity;
import com.valdenia.election.searchvoter.VoterDao;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

public class ListByActivity extends BaseActivity {

	private ListView listByListView;
	private ListByArrayAdapter adapter;
	private String lb;
	public ArrayList<CountByBean> listby;
	private EditText searchString;
	private String pcolumnName;
	private ListByTask listByTask;
	private boolean ignoreLanguage;
	private boolean orderBy;
	ProgressBar searchProgress;
	/**
	 * Only these keys get the long-press delete menu; onCreate compares each of them with the
	 * incoming key.
	 */
	private String[] validForDelete ={"village","yadino"};	
	private String[] menuItems;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_by);
		setTypeFace();
		
		lb = getIntent().getStringExtra("listby");
		 orderBy = getIntent().getBooleanExtra("orderBy", false);
		ignoreLanguage = getIntent().getBooleanExtra("ignoreLanguage", false);
		setActionBarTitle(getIntent().getStringExtra("listType"), R.layout.titleview);
		listByListView = (ListView) findViewById(R.id.listByListView);
		searchString = (EditText) findViewById(R.id.searchString);
		searchProgress = (ProgressBar) findViewById(R.id.searchProgress);
		
		listby = new ArrayList<CountByBean>();
		adapter = new ListByArrayAdapter(getApplicationContext(), R.layout.list_by_view, listby);
		listByListView.setAdapter(adapter);
		
		for(int i=0;i<validForDelete.length;i++){
			if(validForDelete[i].equals(lb)){
				registerForContextMenu(listByListView);
		
			}
		}
		
		
		
		// Created but not executed here; onResume cancels it and starts a new instance, because an
		// AsyncTask can be executed only once.
		listByTask = new ListByTask();
		
		// pcolumnName is the column used in the default click filter and in deletes; unless
		// ignoreLanguage is set, it is the language prefix from BaseActivity followed by the key.
		if(ignoreLanguage){
			pcolumnName = lb;
		}else{
			pcolumnName = BaseActivity.getLanuagePrefix(getApplicationContext())+lb;
		}
			
		listByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(view.getContext(),SearchVoterActivity.class);
				// The constraint is a SQL fragment beginning with "and " that is passed to
				// SearchVoterActivity as an extra; sqlEscapeString quotes and escapes each value,
				// so key color with name Red gives: and color='Red'.
				String constraint = ""; 
				if(lb.equals("color")){
				constraint = "and "+lb+"="+DatabaseUtils.sqlEscapeString(listby.get(position).getName()); 
				}
				else if(lb.equals("boothName")){
					// Both this branch and the yadino branch filter on the yadino column together
					// with the row's assemblyno, which narrows the search to one assembly.
					constraint = "and yadino ="+DatabaseUtils.sqlEscapeString(listby.get(position).getName())+" and assemblyno="+DatabaseUtils.sqlEscapeString(listby.get(position).getAssemblyno());

				}
				else if(lb.equals("yadino")){
					constraint = "and yadino ="+DatabaseUtils.sqlEscapeString(listby.get(position).getName())+" and assemblyno="+DatabaseUtils.sqlEscapeString(listby.get(position).getAssemblyno());

				}
				else if(lb.equals("castid")){
					// For castid, the bean value holds the id before the first colon, so a value
					// of 5:abc yields castid='5'.
					String v = listby.get(position).getValue();
					String[] castid = v.split(":");
					constraint = "and  castid="+DatabaseUtils.sqlEscapeString(castid[0])+" and assemblyno="+DatabaseUtils.sqlEscapeString(listby.get(position).getAssemblyno());

				}
				else{
				constraint = "and "+pcolumnName+"="+DatabaseUtils.sqlEscapeString(listby.get(position).getName()); 
				}
				i.putExtra("constraint",constraint);
				i.putExtra("listType", getIntent().getStringExtra("listType")+" , "+listby.get(position).getValue());
				startActivity(i);
				overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
				
			}
		});
		searchString.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Raising the flag on the running task makes it skip its query if it is still in
				// its 800 ms wait, and skip the list update if its result arrives later, so rapid
				// typing reloads the list only for the latest text.
				listByTask.cancelU();
				listByTask = new ListByTask();
				listByTask.execute(lb,searchString.getText().toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

		if(v.getId()==R.id.listByListView){
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(listby.get(info.position).getName());
			menuItems = new String[]{"Delete"};
			
			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int  menuItemIndex = item.getItemId();
		String menuItemName = menuItems[menuItemIndex];
		// Held in finals so that the dialog listener deletes the row that was pressed, whatever
		// listby holds when the button is tapped.
		final String listItemName = listby.get(info.position).getName();
		final String assemblyno = listby.get(info.position).getAssemblyno();
		System.out.println(menuItemName+" : "+listItemName);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Confirm");
		alert.setMessage("Are U Sure To Delete ?");
		
		
		alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		
			VoterDao voterDao = new VoterDao(getApplicationContext());
			// Deletes by pcolumnName, name and assemblyno, then reloads with an empty filter so
			// the removed value leaves the list.
			voterDao.deleteMasterData(pcolumnName,listItemName,assemblyno);
			listByTask = new ListByTask();
			listByTask.execute(lb,"");
		  
			
		  }
		});

		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  // Canceled.
		  }
		});

		alert.show();
		
		
		
		return true;
		
		
	}
	
	protected void searchListBy() {
	
			
	}
	
	
	private class ListByTask extends AsyncTask<String, Void,String>{
		private ArrayList<CountByBean> listbyt;
		private boolean cancel ;
		@Override
		protected String doInBackground(String... param) {
			String response = "";	
	        try {
	        	 Thread.sleep(800);
		        if(!cancel){
		        VoterDao voterDao = new VoterDao(getApplicationContext());	
	        	listbyt = voterDao.getCountBy(param[0], param[1],ignoreLanguage,orderBy);
		        }
	        } 
	        catch (Exception e) {
				e.printStackTrace();
	        }
			return response;
		}

		@Override
		protected void onPreExecute() {
			searchProgress.setVisibility(View.VISIBLE);
		}
		public void cancelU(){
			cancel = true;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A cancelled task leaves listby untouched, so an older, slower query cannot overwrite
			// newer results; the adapter is notified either way.
			if(!cancel){
				listby.clear();
				listby.addAll(listbyt);
				searchProgress.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	
	
	  /**
	   * Cancels the pending task and re-reads the full list with an empty filter each time the
	   * screen is shown again.
	   */
	  protected void onResume() {
		  super.onResume();
		  
		  listByTask.cancelU();
		  listByTask = new ListByTask();
		  listByTask.execute(lb,"");
	  
	  }

	
	
}
