/*
 * Runs the 'SYNC Voted' screen from the settings menu against the server from
 * AppTestSupport.standIn and checks what changed on each side. Each test sets the server's voted
 * ids for assembly 125, seeds three voters with voter 1 already voted, and waits for the screen's
 * status text or a toast. It returns that message followed by the voted column of the three voters
 * in id order. Voter 3 turns Voted when the download runs. Voter 1's id reaches the server only
 * when the upload succeeds.
 */
package com.valdenia.election.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import nashik.uddhav.nimse.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/** When set, the server's voted ids of assembly 125. */
	private Set<String> known;

	/**
	 * Voter 1 of booth 101 voted here, the server knows voter 3 of booth 102; runs settings
	 * "SYNC Voted" and returns the status text, or the last toast, and the voters' marks.
	 */
	private String sync(StandInServer server) throws Exception {
		// Starts from an empty voted map. When known is set it becomes the set for assembly 125,
		// so its add override is the one the server calls, and id 3 is added either way.
		server.voted.clear();
		if (known != null)
			server.voted.put("125", known);
		server.votedIn("125").add("3");
		Context app = RuntimeEnvironment.getApplication();
		// Sets a fixed device id, which the blocking test adds to blockedImeis.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35000001");
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(app));
		AppTestSupport.voter(AppTestSupport.db(), 1, 1, 1, "Kale", "Ravi", "Shankar", "M", "voted", "Voted");
		AppTestSupport.voter(AppTestSupport.db(), 2, 2, 1, "Pawar", "Sita", "Ram", "F");
		AppTestSupport.voter(AppTestSupport.db(), 3, 2, 2, "Pawar", "Gita", "Ram", "F");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listsListView);
		// The sync row is reached by index 9, so this check guards that the menu order still puts
		// it there.
		assertEquals("SYNC Voted", list.getAdapter().getItem(9));
		list.performItemClick(null, 9, 9);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		final TextView status = (TextView) sync.findViewById(R.id.syncStatus);
		// Waits for either outcome, because success shows in the status text and failures show as
		// a toast.
		AppTestSupport.waitFor(() -> status.length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		String seen = status.length() > 0 ? status.getText().toString() : ShadowToast.getTextOfLatestToast();
		Cursor c = AppTestSupport.db().rawQuery("select voted from voters order by id", null);
		while (c.moveToNext())
			seen += " " + c.getString(0);
		return seen;
	}

	@Test
	public void syncDownloadsThenUploadsVotedIds() throws Exception {
		StandInServer server = AppTestSupport.standIn();
		// Voter 3 turns Voted from the download and voter 1's id is uploaded, so the server ends
		// with ids 1 and 3.
		assertEquals("Sync Complete Voted Non_Voted Voted", sync(server));
		assertEquals("[1, 3]", new TreeSet<String>(server.votedIn("125")).toString());
	}

	@Test
	public void blockedDeviceIsToldAfterTheDownload() throws Exception {
		StandInServer server = AppTestSupport.standIn();
		server.blockedImeis.add("35000001");
		try {
			// The download still marks voter 3, but the block stops the upload, so the server
			// keeps only 3.
			assertEquals("Access Blocked By Admin Voted Non_Voted Voted", sync(server));
			assertEquals("[3]", server.votedIn("125").toString());
		} finally {
			server.blockedImeis.clear();
		}
	}

	@Test
	public void aFailedBoothIsToldThoughALaterOneIsStored() throws Exception {
		// Storing id 1 on the server throws, so the upload fails after the download. The error
		// message is shown while voter 3 stays marked.
		known = new LinkedHashSet<String>() {
			@Override
			public boolean add(String id) {
				if (id.equals("1"))
					throw new IllegalStateException("store failed");
				return super.add(id);
			}
		};
		assertEquals("Unable To Connect Server Voted Non_Voted Voted", sync(AppTestSupport.standIn()));
	}

	@Test
	public void unreachableServiceChangesNothing() throws Exception {
		StandInServer server = AppTestSupport.standIn();
		AppTestSupport.unreachable();
		// With the service unreachable nothing changes: voter 3 stays Non_Voted locally and the
		// server keeps only 3.
		assertEquals("Unable To Connect Server Voted Non_Voted Non_Voted", sync(server));
		assertEquals("[3]", server.votedIn("125").toString());
	}
}
