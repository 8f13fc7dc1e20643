/*
 * Robolectric tests of the backup and restore screens over a mounted emulated external storage.
 * The backup helper runs BackupActivity with a name, waits for its analysis text and reads the
 * file location from it. Restores go through RestoreActivity, either through the real FileChooser
 * or with a chooser result fed in directly, and the analysis text then decides whether the restore
 * button shows. Voter counts read straight from database files show what was backed up, restored,
 * or backed up automatically before a restore. The restore field keeps one restore screen per
 * test, so repeated analyses reuse it.
 */
package com.valdenia.election.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	@Before
	public void fromMainActivity() {
		// Backup and restore compare against the app information that BaseActivity holds
		// statically, so it is loaded from the app database before each test.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
		// Storage stays mounted unless a test unmounts it to see both screens fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void backupCopiesTheDatabaseJustWrittenAndSaysWhere() {
		AppTestSupport.voter(AppTestSupport.db(), 1, 1, 1, "Patil", "Ram", "Shyam", "M");
		File backup = backup("ward");
		// The file name starts with "Backup_", the entered name and an underscore, and the copy
		// holds the one voter written just before.
		assertTrue(backup.getName().startsWith("Backup_ward_"));
		assertEquals(1, voters(backup.getPath()));
	}

	@Test
	public void restorePicksABackupChecksItAndRestoresAfterAnAutomaticBackup() {
		AppTestSupport.voter(AppTestSupport.db(), 1, 1, 1, "Patil", "Ram", "Shyam", "M");
		File backup = backup("one");
		// The second voter is added after the backup, so the database now has 2 voters and the
		// backup 1.
		AppTestSupport.voter(AppTestSupport.db(), 2, 1, 2, "Patil", "Sita", "Shyam", "F");

		RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		restore.selectFile(null);
		Intent pick = shadowOf(restore).getNextStartedActivityForResult().intent;
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
		shadowOf(chooser.getListView()).performItemClick(1);
		// After the first click on row 1 the list shows the backup at that row, and the second
		// click on the same row chooses it.
		assertEquals(backup.getName(), chooser.getListView().getItemAtPosition(1));
		shadowOf(chooser.getListView()).performItemClick(1);
		// The chooser's result code and intent are handed back to the restore screen as its
		// activity result, which starts the analysis.
		shadowOf(restore).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("Backup File Valid", analysis(restore));

		restore.findViewById(R.id.restore).performClick();
		// Restore reports through the analysis text, so the test polls until it begins with "Data
		// Restored".
		AppTestSupport.waitFor(() -> analysis(restore).startsWith("Data Restored"));
		// The app database goes back to the backup's 1 voter, while the automatic backup taken
		// before restoring keeps the 2 voters it had.
		assertEquals(1, voters(RuntimeEnvironment.getApplication().getDatabasePath("election.db").getPath()));
		File[] auto = new File(backup.getParentFile(), "autobackups").listFiles();
		assertEquals(2, voters(auto[0].getPath()));
	}

	@Test
	public void withoutStorageNeitherBackupNorRestoreSaysItWorked() {
		AppTestSupport.voter(AppTestSupport.db(), 1, 1, 1, "Patil", "Ram", "Shyam", "M");
		File backup = backup("one");
		AppTestSupport.voter(AppTestSupport.db(), 2, 1, 2, "Patil", "Sita", "Shyam", "F");
		// The file is found valid while storage is still mounted; only after that is storage
		// unmounted, so the restore click and the later backup both run without it.
		assertEquals("Backup File Valid", analyze(backup));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The restore field was set by analyze just above.
		restore.findViewById(R.id.restore).performClick();
		AppTestSupport.waitFor(() -> analysis(restore).startsWith("Data"));
		assertEquals("Data Restore Failed", analysis(restore));
		// The failed restore leaves both voters in the app database.
		assertEquals(2, voters(RuntimeEnvironment.getApplication().getDatabasePath("election.db").getPath()));
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		screen.backUp(null);
		TextView text = (TextView) screen.findViewById(R.id.backupAnalysis);
		AppTestSupport.waitFor(() -> text.length() > 0);
		assertEquals("Backup Failed", text.getText().toString());
	}

	@Test
	public void restoreRefusesABrokenFileAndOneOfAnotherWardApplicationOrListTypeAfterAValidOne() throws Exception {
		assertEquals("Backup File Valid", analyze(backup("good")));
		// Each case edits a fresh backup so that one check fails, and pairs it with the message
		// expected; the first four letters of that message name the backup file.
		String[][] cases = { { "update applicationinfo set prabhagno='13'", "Ward Number Does Not Match" },
				{ "update applicationinfo set applicationid='OTHER'", "Invalid Application Id In Backup" },
				{ "update yadiinfo set yaditype=2", "YadiType does no match" } };
		for (String[] c : cases) {
			File backup = backup(c[1].substring(0, 4));
			SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(c[0]);
			db.close();
			assertEquals(c[1], analyze(backup));
		}
		File broken = new File(Environment.getExternalStorageDirectory(), "election/broken");
		// A file that is not an SQLite database is reported with the Error1 analysis.
		new FileOutputStream(broken).write("not a database".getBytes());
		assertEquals("Backup File Invalid : Error1", analyze(broken));
	}

	private RestoreActivity restore;

	/** Picks file on this test's one restore screen. */
	private String analyze(File file) {
		if (restore == null)
			restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		// selectFile must run first so there is a started-for-result request to answer, and the
		// analysis text is cleared so the wait below sees only this file's analysis.
		restore.selectFile(null);
		((TextView) restore.findViewById(R.id.backupAnalysis)).setText("");
		// The chooser is bypassed: result code -1, which is Activity.RESULT_OK, comes with the
		// folder and file name extras for the request just started.
		shadowOf(restore).receiveResult(shadowOf(restore).getNextStartedActivityForResult().intent, -1,
				new Intent().putExtra("GetPath", file.getParent()).putExtra("GetFileName", file.getName()));
		String seen = analysis(restore);
		// The restore button must be visible only when the analysis reads "Backup File Valid".
		assertEquals(seen.equals("Backup File Valid") ? View.VISIBLE : View.GONE, restore.findViewById(R.id.restore).getVisibility());
		return seen;
	}

	private static String analysis(RestoreActivity restore) {
		TextView text = (TextView) restore.findViewById(R.id.backupAnalysis);
		// The analysis may be written from a background task, so this polls until the text is
		// non-empty.
		AppTestSupport.waitFor(() -> text.length() > 0);
		return text.getText().toString();
	}

	private static File backup(String name) {
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.backupName)).setText(name);
		screen.backUp(null);
		TextView text = (TextView) screen.findViewById(R.id.backupAnalysis);
		AppTestSupport.waitFor(() -> text.length() > 0);
		// The backup screen's text has two lines: the success message, then "Location : " followed
		// by the file's path.
		String[] lines = text.getText().toString().split("\n");
		assertEquals("Backup Completed Successfully", lines[0]);
		File backup = new File(lines[1].replace("Location : ", ""));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "election/backup"), backup.getParentFile());
		return backup;
	}

	private static int voters(String path) {
		// Counts the voters rows in the database file at path, which may be the app's database, a
		// backup or an automatic backup.
		Cursor c = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
				.rawQuery("select count(*) from voters", null);
		c.moveToFirst();
		return c.getInt(0);
	}
}
