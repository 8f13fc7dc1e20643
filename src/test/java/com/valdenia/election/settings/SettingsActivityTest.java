/*
 * Reads the settings menu row by row, tapping each row and recording its label with the activity
 * the tap started, so one string checks both order and targets. The rows depend on application
 * information, registration data and a string resource. The default data lists online download,
 * list update and 'SYNC Voted'. With online booths and mobile sync off those rows disappear, and a
 * registration row sends the mail entry to another screen. WithoutMail answers the
 * member_registration resource with 'false', and the mail row is gone.
 */
package com.valdenia.election.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void eachEntryOpensItsScreen() {
		assertEquals("ऑनलाइन यादी डाउनलोड>data.MasterDataImportActivityOnline|यादी अद्ययावत>data.ListUpdateActivityOnline|"
				+ "एसएमएस सेटिंग्ज>settings.SMSSettingsActivity|बॅकअप>data.BackupActivity|रिस्टोअर>data.RestoreActivity|"
				+ "एक्सपोर्ट>data.ExportActivity|इम्पोर्ट>data.ImportActivity1|निशाणी>settings.NishaniActivity|"
				+ "मेल>registration.MemberRegistration|SYNC Voted>sync.SyncActivity|", entries(SettingsActivity.class));
	}

	@Test
	public void withoutOnlineBoothsTheRowsMoveUpAndRegisteredUsersGetTheMail() {
		// Turning both flags off removes the first two rows and the sync row.
		AppTestSupport.db().execSQL("update applicationinfo set online_booths='false', mobile_Sync='false'");
		// A registration row makes the mail entry open SendExportMailActivity instead of
		// MemberRegistration.
		AppTestSupport.db().execSQL("insert into registration values ('A','9800000001','a@b.example','1')");
		assertEquals("एसएमएस सेटिंग्ज>settings.SMSSettingsActivity|बॅकअप>data.BackupActivity|रिस्टोअर>data.RestoreActivity|"
				+ "एक्सपोर्ट>data.ExportActivity|इम्पोर्ट>data.ImportActivity1|निशाणी>settings.NishaniActivity|"
				+ "मेल>data.SendExportMailActivity|", entries(SettingsActivity.class));
	}

	@Test
	public void withoutTheMailEntrySyncStillOpensSync() {
		assertEquals("ऑनलाइन यादी डाउनलोड>data.MasterDataImportActivityOnline|यादी अद्ययावत>data.ListUpdateActivityOnline|"
				+ "एसएमएस सेटिंग्ज>settings.SMSSettingsActivity|बॅकअप>data.BackupActivity|रिस्टोअर>data.RestoreActivity|"
				+ "एक्सपोर्ट>data.ExportActivity|इम्पोर्ट>data.ImportActivity1|निशाणी>settings.NishaniActivity|"
				+ "SYNC Voted>sync.SyncActivity|", entries(WithoutMail.class));
	}

	/** The menu of a build whose member_registration resource is not "true". */
	public static class WithoutMail extends SettingsActivity {
		/**
		 * Built once and reused, so every getString call on this activity goes through the
		 * override.
		 */
		private Resources res;

		@Override
		public Resources getResources() {
			Resources r = super.getResources();
			if (res == null)
				res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only member_registration is answered with 'false'; every other id falls
						// through to the real resources.
						return id == R.string.member_registration ? "false" : super.getString(id);
					}
				};
			return res;
		}
	}

	/** Opens the menu from the home screen and taps each row: "label>screen|" each. */
	private static String entries(Class<? extends SettingsActivity> screen) {
		// The home screen is built first, as a user would reach the menu from it.
		Robolectric.buildActivity(MainActivity.class).setup();
		SettingsActivity menu = Robolectric.buildActivity(screen).setup().get();
		ListView rows = (ListView) menu.findViewById(R.id.listsListView);
		String all = "";
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built from the adapter rather than read from the laid-out children, so
			// rows outside the visible area are covered too.
			TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
			rows.performItemClick(row, i, i);
			// The package prefix is stripped so expected values read as, for example,
			// 'data.BackupActivity'.
			all += row.getText() + ">" + shadowOf(menu).getNextStartedActivity().getComponent()
					.getClassName().replace("com.valdenia.election.", "") + "|";
		}
		return all;
	}
}
