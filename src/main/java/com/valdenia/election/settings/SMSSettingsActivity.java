/*
 * Presents the SMS options as a multiple-choice list and keeps each row's state in a boolean
 * setting. Row text comes from the sms_settings_options array. Row i is paired with
 * settigs_label[i] both when loading and when saving, so the two must stay in the same order.
 */
package com.valdenia.election.settings;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdenia.election.BaseActivity;

import nashik.uddhav.nimse.R;

public class SMSSettingsActivity extends BaseActivity {
	ArrayAdapter<String> adapter;
	private ListView settingsListView;
	/**
	 * Boolean setting keys, indexed by list row position.
	 */
	String settigs_label[] = new String[] { "sms_election_name",
			"sms_middle_name", "sms_voting_Center", "sms_Nishani",
			"sms_Candidate_Name" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_settings);
		setTypeFace();
		setActionBarTitle(
				this.getResources().getString(
						R.string.label_send_smssettings),
				R.layout.titleview);

		settingsListView = (ListView) findViewById(R.id.settings_ListView);

		String settingValues[] = getResources().getStringArray(
				R.array.sms_settings_options);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, settingValues);
		settingsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		settingsListView.setAdapter(adapter);

		settingsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						SparseBooleanArray checked = settingsListView
								.getCheckedItemPositions();
						
						// Stores the value read from the checked-positions array under the key at
						// the tapped row's index.
						saveSetting(settigs_label[position],
								checked.valueAt(position));
					}
				});
		loadSettings();
	}

	/**
	 * Restores every row's checkbox from its stored key. When nothing is stored, rows 0 and 1 (the
	 * election name and middle name keys) start unchecked and rows 2 to 4 start checked.
	 */
	private void loadSettings() {
		for (int i = 0; i < settigs_label.length; i++) {
			settingsListView.setItemChecked(i,settings.getBoolean(settigs_label[i], (!(i==1 || i==0))));
		}
	}


	
}
