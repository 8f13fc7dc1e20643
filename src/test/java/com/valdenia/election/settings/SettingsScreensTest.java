/*
 * Exercises three settings screens through the 'settings' shared preferences they write: the SMS
 * option checklist, the nishani text and the photos folder. Each test saves through one screen
 * instance, then builds a fresh instance to show that the stored value is loaded again. The
 * nishani test also follows the value into the SMS built by the voter detail screen. The photos
 * test walks the file chooser down from the storage root by row label.
 */
package com.valdenia.election.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.searchvoter.VoterDetailActivity;
import com.valdenia.fileexplorer.FileChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Before
	public void fromMainActivity() {
		// Loads application information into BaseActivity before each test, ahead of building any
		// screen.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void smsOptionsStartAsTheCodeSaysAndEachTickIsStoredAndShownAgain() {
		String[] keys = { "sms_election_name", "sms_middle_name", "sms_voting_Center", "sms_Nishani",
				"sms_Candidate_Name" };
		ListView list = smsOptions();
		assertEquals(5, list.getCount());
		for (int i = 0; i < 5; i++) {
			// By default the first two options are off and the other three on. Each tap flips one
			// option and stores its new value under the matching key, so after the loop every
			// state is inverted.
			assertEquals(i > 1, list.isItemChecked(i));
			shadowOf(list).performItemClick(i);
			assertEquals(i <= 1, settings().getBoolean(keys[i], i > 1));
		}
		// Tapping the voting centre option again turns it back on, so a fresh screen shows the
		// first three checked and the last two unchecked.
		shadowOf(list).performItemClick(2);
		assertTrue(settings().getBoolean("sms_voting_Center", false));
		list = smsOptions();
		for (int i = 0; i < 5; i++)
			assertEquals(i <= 2, list.isItemChecked(i));
	}

	@Test
	public void nishaniIsStoredShownAgainAndSentInTheVoterSms() {
		NishaniActivity nishani = Robolectric.buildActivity(NishaniActivity.class).setup().get();
		((EditText) nishani.findViewById(R.id.nishani)).setText("Kite");
		nishani.uploadNishani(null);
		// Saving the nishani also closes the screen.
		assertTrue(nishani.isFinishing());
		nishani = Robolectric.buildActivity(NishaniActivity.class).setup().get();
		assertEquals("Kite", ((EditText) nishani.findViewById(R.id.nishani)).getText().toString());

		// Voter 7 gets a mobile number so the SMS has an address to check.
		AppTestSupport.voter(AppTestSupport.db(), 7, 1, 3, "Patil", "Ram", "Shyam", "M", "mobno", "9800000007");
		VoterDetailActivity detail = Robolectric.buildActivity(VoterDetailActivity.class,
				new Intent().putExtra("id", "7")).setup().get();
		detail.sendSms(null);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals("9800000007", sms.getStringExtra("address"));
		assertTrue(sms.getStringExtra("sms_body").endsWith("\nनिशाणी : Kite"));
	}

	@Test
	public void photosFolderIsPickedWithTheChooserStoredAndShownAgain() throws IOException {
		// Creates a folder holding one file under external storage for the chooser to reach.
		File photos = new File(Environment.getExternalStorageDirectory(), "election/photos");
		photos.mkdirs();
		new File(photos, "p1.jpg").createNewFile();
		PhotosActivity screen = Robolectric.buildActivity(PhotosActivity.class).setup().get();
		screen.selectFile(null);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
		// Folder rows end in '/', so each path segment is clicked as 'name/'. The leading slash is
		// dropped so split yields no empty first segment.
		for (String part : photos.getPath().substring(1).split("/"))
			click(chooser, part + "/");
		click(chooser, "p1.jpg");
		shadowOf(screen).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Picking a file stores the path of its folder, not the file itself.
		assertEquals(photos.getPath(), settings().getString("photos", ""));
		screen = Robolectric.buildActivity(PhotosActivity.class).setup().get();
		assertEquals(photos.getPath(), ((TextView) screen.findViewById(R.id.backupFileName)).getText().toString());
	}

	private static ListView smsOptions() {
		return (ListView) Robolectric.buildActivity(SMSSettingsActivity.class).setup().get()
				.findViewById(R.id.settings_ListView);
	}

	private static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks the row whose item equals the label and fails the test if no row matches.
	 */
	private static void click(FileChooser chooser, String row) {
		ListView list = chooser.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (row.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		throw new AssertionError("no row " + row);
	}
}
