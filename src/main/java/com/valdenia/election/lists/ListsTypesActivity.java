/*
 * Shows the menu of voter list types and routes each tapped row by its position. Rows 0–5 and
 * 10–11 open ListByActivity with a column key plus the ignoreLanguage and orderBy flags, while
 * rows 6–9 open SearchVoterActivity directly with a fixed SQL constraint. The row order built in
 * onCreate must match the position checks in the click listener.
 */
package com.valdenia.election.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.adapters.ListsArrayAdapter;
import com.valdenia.election.searchvoter.SearchVoterActivity;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

public class ListsTypesActivity extends BaseActivity {

	private ListView listsListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		setTypeFace();
		
		setActionBarTitle(getResources().getString(R.string.menu_lists),R.layout.titleview);
		listsListView = (ListView) findViewById(R.id.listsListView);
		
		// The order of rows here defines the positions tested below, so inserting or reordering a
		// label shifts every later branch.
		final ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.label_list_by_village));
		list.add(getResources().getString(R.string.label_list_by_part_number));
		list.add(getResources().getString(R.string.label_list_by_address));
		list.add(getResources().getString(R.string.label_list_by_surnames));
		list.add(getResources().getString(R.string.label_list_by_vc));
		list.add(getResources().getString(R.string.label_list_by_color));
		list.add(getResources().getString(R.string.label_list_of_dead_voters));
		list.add(getResources().getString(R.string.label_list_of_repeated_voters));
		list.add(getResources().getString(R.string.label_list_of_star_voters));
		list.add(getResources().getString(R.string.label_list_of_voters_with_phone_number));
		list.add(getResources().getString(R.string.label_list_of_voters_with_voted_non_voted));
		
		// The cast row is appended only when the show_cast_module string resource is exactly
		// "true", so position 11 exists only in that case.
		if(getResources().getString(R.string.show_cast_module).equals("true")){
			list.add(getResources().getString(R.string.label_list_of_voters_with_cast));	
		}
		
		final ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view, list);
		listsListView.setAdapter(adapter);
		
		listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					startListByActivity("village",list.get(position),false, false);
				}
				else if(position==1){
					// The third and fourth arguments are ignoreLanguage and orderBy; with
					// ignoreLanguage true, ListByActivity uses yadino as the column name without a
					// language prefix.
					startListByActivity("yadino",list.get(position),true, false);
				}
				else if(position==2){
					startListByActivity("address",list.get(position),false, false);
				}
				else if(position==3){
					startListByActivity("surname",list.get(position),false, true);
				}
				else if(position==4){
					startListByActivity("boothName",list.get(position),false, false);
				}
				else if(position==5){
					startListByActivity("color",list.get(position),true, true);
				}
				else if(position==6){
					// These constraints are SQL fragments starting with "and ", passed as the
					// constraint extra in the same form that ListByActivity builds for its rows.
					String constraint = "and mrut='ú'";
					startSearchVoterActivity(list.get(position),constraint);
				}
				if(position==7){
					String constraint = "and dubar='ý' and msurname!='deleted'";
					startSearchVoterActivity(list.get(position),constraint);
				}
				if(position==8){
					String constraint = "and prabhavshali='*'";
					startSearchVoterActivity(list.get(position),constraint);
				}
				
			
				else if(position==9){
					// Matches voters whose mobno is not the empty string.
					String constraint = "and mobno!=''";
					startSearchVoterActivity(list.get(position),constraint);
				}
				else if(position==10){
					startListByActivity("voted",list.get(position),true, true);
					
				}
					else if(position==11){
					startListByActivity("castid",list.get(position),false, false);
					
				}
				else if(position==12){
					startListByActivity("assemblyname",list.get(position),false, false);
					
				}
			}
		});
		
	}
	
	/**
	 * Opens the voter search with the row label as its title and the given constraint, under the
	 * same extra names that ListByActivity uses.
	 */
	protected void startSearchVoterActivity(final String listType, final String constraint) {
		Intent i = new Intent(getApplicationContext(),SearchVoterActivity.class);
		i.putExtra("listType", listType);
		i.putExtra("constraint",constraint);
		startActivity(i);
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}

	
	/**
	 * Passes the column key, title and flags under the extra names that ListByActivity.onCreate
	 * reads; both flags are always sent explicitly, even when false.
	 */
	protected void startListByActivity(final String listby,final String listType,boolean ignoreLanguage, boolean orderBy) {
		Intent i = new Intent(getApplicationContext(),ListByActivity.class);
		i.putExtra("listby", listby);
		i.putExtra("listType", listType);
		i.putExtra("orderBy",orderBy);
		i.putExtra("ignoreLanguage", ignoreLanguage);
		startActivity(i);
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}
	

}
