/*
 * Builds the "others" menu list and starts the screen that matches the tapped row. Three switches
 * decide which rows exist: online booths add two leading entries, the member_registration string
 * adds a mail entry, and mobile sync adds a final sync entry. The click handler maps a position
 * back to a screen by comparing it with fixed indices minus shift. The order of the list.add calls
 * and the order of the position checks must therefore match.
 */
package com.valdenia.election.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.adapters.ListsArrayAdapter;
import com.valdenia.election.data.BackupActivity;
import com.valdenia.election.data.ExportActivity;
import com.valdenia.election.data.ImportActivity1;
import com.valdenia.election.data.ListUpdateActivityOnline;
import com.valdenia.election.data.MasterDataImportActivityOnline;
import com.valdenia.election.data.RestoreActivity;
import com.valdenia.election.data.SendExportMailActivity;
import com.valdenia.election.registration.MemberRegistration;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.sync.SyncActivity;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

public class SettingsActivity extends BaseActivity {

	private ListView listsListView;
	VoterDao voterDao;
	/**
	 * Offset subtracted in every position check. It is 0 when the online entries are shown and 2
	 * when they are not.
	 */
	int shift = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);
		setTypeFace();
		// Used only by the mail entry, to check whether a user is already registered.
		voterDao = new VoterDao(getApplicationContext());
		setActionBarTitle(
				this.getResources().getString(
						R.string.menu_others),
				R.layout.titleview);

		listsListView = (ListView) findViewById(R.id.listsListView);
		ArrayList<String> list = new ArrayList<String>();
		
		if(appInfo.isOnlineBooths()){
			list.add(getResources().getString(R.string.label_masterdata_import_online));
			list.add(getResources().getString(R.string.label_update));	
		}
		else{
			// the two online-only entries are hidden, so later positions move up by two
			shift = 2;
		}
		list.add(getResources().getString(R.string.label_send_smssettings));
		list.add(getResources().getString(R.string.label_backup));
		list.add(getResources().getString(R.string.label_restore));
		list.add(getResources().getString(R.string.label_export));
		list.add(getResources().getString(R.string.label_import));
		list.add(getResources().getString(R.string.label_nishani));
		// The mail entry is added only when this resource string is exactly "true"; without it the
		// sync entry takes the mail entry's position.
		final boolean mail = getResources().getString(R.string.member_registration).equals("true");
		if(mail){
			list.add(getResources().getString(R.string.label_mail));	
		}

		if(appInfo.isMobileSync()){
			list.add("SYNC Voted");	
		}
		ListsArrayAdapter adapter = new ListsArrayAdapter(getApplicationContext(), R.layout.lists_view,
				list);
		listsListView.setAdapter(adapter);
		listsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				System.out.println("Shift :"+shift);
				// Without online booths, shift is 2, so the first two checks compare against -2
				// and -1 and never match. Tapping row 0 then reaches 2 - 2 and opens SMS settings.
				if(position == 0-shift){
					startActivity( new Intent(getApplicationContext(),MasterDataImportActivityOnline.class));
				}
				else if(position == 1-shift){
					startActivity( new Intent(getApplicationContext(),ListUpdateActivityOnline.class));
				}
				else if(position == 2-shift){
					startActivity( new Intent(getApplicationContext(),SMSSettingsActivity.class));
				}
				else if(position == 3-shift){
					startActivity( new Intent(getApplicationContext(),BackupActivity.class));
				}
				else if(position == 4-shift){
					startActivity( new Intent(getApplicationContext(),RestoreActivity.class));
				} 
				else if(position == 5-shift){
					startActivity( new Intent(getApplicationContext(),ExportActivity.class));
				}
				else if(position == 6-shift){
					startActivity( new Intent(getApplicationContext(),ImportActivity1.class));
				}
				else if(position == 7-shift){
					startActivity( new Intent(getApplicationContext(),NishaniActivity.class));
				}
				else if(mail && position == 8-shift){
					// A status of 0 sends the user to registration first. Any other value opens
					// the export mail screen directly.
					int status = voterDao.getRegisterUser();
					if(status == 0){
						startActivity( new Intent(getApplicationContext(),MemberRegistration.class));
					}
					else{
						startActivity( new Intent(getApplicationContext(),SendExportMailActivity.class));
					}
				}
				else if(position == (mail ? 9 : 8)-shift){
					startActivity( new Intent(getApplicationContext(),SyncActivity.class));
				}
				
			}
		});
	}
}
