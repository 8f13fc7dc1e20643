/*
 * Robolectric tests of ListUpdateActivity, which replaces the app database with a newer list
 * database picked from storage and carries the voters' marks over to it. setUp writes two voters
 * into the app database, one of them marked. pick copies that database to lists/new.db, swaps its
 * voters for 11 and 12, changes one thing with the given SQL and delivers the file through the
 * real FileChooser to the one screen kept in the screen field. The tests then check the analysis
 * text, the restore button, the resulting voters and the automatic backup.
 */
package com.valdenia.election.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.fileexplorer.FileChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nashik.uddhav.nimse.R;

/** The offline list update from a database file. */
@RunWith(RobolectricTestRunner.class)
public class ListUpdateActivityTest {

	/**
	 * Kept across picks so a test reuses one screen and can pause and resume it.
	 */
	private ActivityController<ListUpdateActivity> screen;

	@Before
	public void setUp() {
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
		SQLiteDatabase db = AppTestSupport.db();
		AppTestSupport.voter(db, 1, 1, 1, "Kale", "Ravi", "Ram", "M", "mobno", "98", "prabhavshali", "*",
				"color", "green", "mrut", "yes");
		AppTestSupport.voter(db, 2, 1, 2, "Kale", "Sita", "Ram", "F");
		// Closed before pick copies the database file.
		db.close();
	}

	@Test
	public void newerListTakesTheMarksByPrarupidAndBecomesTheDatabase() {
		// With yaditype raised to 2 the list is accepted; left at 1 it is refused as Invalid
		// Yaditype To Update.
		ListUpdateActivity a = pick("update yadiinfo set yaditype=2");
		assertEquals("new.db", text(a, R.id.updateFileName));
		assertEquals("Update File Valid", text(a, R.id.updateAnalysis));
		assertEquals(View.VISIBLE, a.findViewById(R.id.restore).getVisibility());
		a.findViewById(R.id.restore).performClick();
		// The restore runs behind a progress dialog, so its closing marks the end.
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Data Restored Successfully", text(a, R.id.updateAnalysis));
		SQLiteDatabase db = AppTestSupport.db();
		// Voter 11 takes voter 1's mobno, prabhavshali, colour and mrut, voter 12 takes voter 2's
		// empty values and white colour, and yadiinfo now reads 2.
		assertEquals("11|98|*|green|yes 12|||white| 2", AppTestSupport.rows(db, "select id,mobno,prabhavshali,color,mrut from voters"
				+ " order by id") + " " + AppTestSupport.rows(db, "select yaditype from yadiinfo"));
		File[] backups = new File(Environment.getExternalStorageDirectory(), "election/backup/autobackups").listFiles();
		assertEquals(1, backups.length);
		// The one automatic backup still holds the old voters 1 and 2.
		assertEquals("1 2", AppTestSupport.rows(SQLiteDatabase.openDatabase(backups[0].getPath(), null, 0), "select id from voters"));
	}

	@Test
	public void listOfOtherWardOrAppOrNotNewerIsRefusedAfterAValidOne() {
		// A valid pick comes first, so each refusal below must also hide the restore button that
		// it showed.
		pick("update yadiinfo set yaditype=2");
		// Each pick starts from a fresh copy, so the first two cases still have yaditype 1, and
		// their messages show that ward and application id are checked before the list type.
		String[][] cases = { { "update applicationinfo set prabhagno='13'", "Ward Number Does Not Match" },
				{ "update applicationinfo set applicationid='OTHER'", "Invalid Application Id In Backup" },
				{ "update yadiinfo set yaditype=1", "Invalid Yaditype To Update" } };
		for (String[] c : cases) {
			ListUpdateActivity a = pick(c[0]);
			assertEquals(c[1], text(a, R.id.updateAnalysis));
			assertEquals(View.GONE, a.findViewById(R.id.restore).getVisibility());
		}
	}

	@Test
	public void anUpdateStoppedByAPauseKeepsTheOldListAndRunsWholeWhenRestoredAgain() {
		ListUpdateActivity a = pick("update yadiinfo set yaditype=2");
		List<Runnable> queued = new ArrayList<Runnable>();
		// Background tasks are queued instead of run, so the test decides when each restore's work
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		String[] seen = new String[2];
		for (int run = 0; run < 2; run++) {
			a.findViewById(R.id.restore).performClick();
			// Only the first run pauses and resumes the screen between the click and its task,
			// which makes that restore fail and keep voters 1 and 2; the second run restores 11
			// and 12.
			if (run == 0)
				screen.pause().resume();
			// Each click queues one task, and index run is the one from this click.
			queued.get(run).run();
			AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			seen[run] = text(a, R.id.updateAnalysis) + " " + AppTestSupport.rows(AppTestSupport.db(), "select id from voters");
		}
		assertEquals("Data Restore Failed 1 2", seen[0]);
		assertEquals("Data Restored Successfully 11 12", seen[1]);
	}

	@Test
	public void anUpdateThatFailsSaysSoAndKeepsTheOldList() {
		// A null mobno on voter 2 makes the update fail, so the old voters stay.
		AppTestSupport.db().execSQL("update voters set mobno=null where id=2");
		ListUpdateActivity a = pick("update yadiinfo set yaditype=2");
		a.findViewById(R.id.restore).performClick();
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Data Restore Failed", text(a, R.id.updateAnalysis));
		assertEquals("1 2", AppTestSupport.rows(AppTestSupport.db(), "select id from voters"));
	}

	/**
	 * Makes lists/new.db on the storage from the app's database changed by sql, its voters 11 and
	 * 12 taking the places 1 and 2 of the old list, and picks it on the screen (one screen a test).
	 */
	private ListUpdateActivity pick(String sql) {
		File list = new File(Environment.getExternalStorageDirectory(), "lists/new.db");
		list.getParentFile().mkdirs();
		try {
			// Copying the app database keeps its settings tables, so only the given SQL makes the
			// list differ from the app.
			Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("election.db").toPath(), list.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(list.getPath(), null, 0);
		// The old voters are deleted so the list holds only 11 and 12.
		db.execSQL("delete from voters");
		db.execSQL(sql);
		AppTestSupport.voter(db, 11, 1, 7, "Kale", "Ravi", "Ram", "M", "prarupid", 1);
		AppTestSupport.voter(db, 12, 1, 8, "Kale", "Sita", "Ram", "F", "prarupid", 2);
		db.close();

		if (screen == null)
			screen = Robolectric.buildActivity(ListUpdateActivity.class).setup();
		ListUpdateActivity a = screen.get();
		a.selectFile(null);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, request).setup().get();
		ListView files = chooser.getListView();
		// Row 1 is clicked twice; the second click chooses new.db, whose name the screen then
		// shows.
		shadowOf(files).performItemClick(1);
		shadowOf(files).performItemClick(1);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		// The analysis runs behind a dialog, and once the dialog closes the analysis text is
		// final.
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
