/*
 * Tests the online master import, the list update and the background update check, using answer
 * files written into AppTestSupport.dataFolder(). update.txt gives a list type before a colon,
 * update_apk.txt gives an app version, and sheet() writes one workbook per booth named
 * 125_<booth>.xls. Each test drives an activity or DataUpdateCheckService through Robolectric and
 * waits for its progress bar or dialog to close. It then compares the screen's booth rows from
 * rows() and database rows from query(), both as short strings. setUp deletes both answer files,
 * so a test sees an update only if it writes one.
 */
package com.valdenia.election.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.searchvoter.VoterDao;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import nashik.uddhav.nimse.R;

/** Master data import, list update and update check against the stand-in data server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataTest {

	/**
	 * The test's database. Tests seed it with voters and booth types and read it back through
	 * query().
	 */
	private SQLiteDatabase db;
	/** sheet() leaves blank cells out, as spreadsheet programs save them */
	private boolean gaps;

	/**
	 * Runs before every test. It resets the server, the answer files and the app info that the
	 * screens read.
	 */
	@Before
	public void setUp() throws IOException {
		AppTestSupport.standIn();
		// Deleting both answer files means a test that writes neither gets no update file at all,
		// not one left over from an earlier test.
		new File(AppTestSupport.dataFolder(), "update.txt").delete();
		new File(AppTestSupport.dataFolder(), "update_apk.txt").delete();
		// Puts the application information row read by VoterDao into BaseActivity before any
		// screen opens.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
		db = AppTestSupport.db();
	}

	@Test
	public void masterImportShowsBoothsByVillageAndSearchAndDownloadsTheSelected() throws IOException {
		// The leading 3 is the list type the downloaded booths must end up with, as the booths
		// query below shows.
		put("update.txt", "3:vcardid");
		// Booth 101 gets voters 1 to 3 and booth 102 gets voters 4 and 5.
		sheet(101, 1, 2, 3);
		sheet(102, 4, 5);
		MasterDataImportActivityOnline a = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		Spinner villages = (Spinner) a.findViewById(R.id.assembly);
		// The village spinner has three entries, and entry 2 is गंगापूर, which holds booths 103
		// and 104.
		assertEquals(3, villages.getCount());
		villages.setSelection(2);
		// The selection listener runs through the main looper, so the rows only change after
		// idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("गंगापूर", villages.getSelectedItem());
		assertEquals("103 104", rows(a));
		((EditText) a.findViewById(R.id.searchString)).setText("Shivaji");
		// The search goes across villages: with गंगापूर still selected, "Shivaji" lists booths 101
		// and 102.
		assertEquals("101 102", rows(a));
		villages.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.selectAll).performClick();
		assertEquals("101+ 102+", rows(a));

		a.findViewById(R.id.download).performClick();
		finished(a);
		assertEquals("Data Downloaded Successfully", text(a, R.id.importStatus));
		assertEquals("101+G 102+G", rows(a));
		// The counts match the sheets: three voters for 101 and two for 102.
		assertEquals("101|3 102|2", query("select boothid,count(*) from voters group by boothid"));
		// the user's fields come empty, voted as Non_Voted, whatever the list holds
		assertEquals("|Non_Voted", query("select distinct mobno,voted from voters"));
		// Booths 101 and 102 take type 3 from update.txt, while 103 and 104 were not downloaded
		// and stay at 1.
		assertEquals("3 3 1 1", query("select yaditype from booths order by id"));
		// A finished download starts DataUpdateCheckService.
		assertEquals(DataUpdateCheckService.class.getName(),
				shadowOf(a).getNextStartedService().getComponent().getClassName());

		// opened again: downloaded booths are green and select all leaves them out
		a = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		a.findViewById(R.id.selectAll).performClick();
		// The new screen shows 101 and 102 green and unticked, and only 103 and 104 are ticked by
		// select all.
		assertEquals("101G 102G 103+ 104+", rows(a));
	}

	@Test
	public void masterImportDownloadsTheBoothsTickedWhenItStartedWhateverIsSearchedMeanwhile() throws IOException {
		sheet(101, 1, 2, 3);
		sheet(102, 4, 5);
		MasterDataImportActivityOnline a = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		EditText search = (EditText) a.findViewById(R.id.searchString);
		search.setText("Shivaji");
		ViewGroup parts = (ViewGroup) a.findViewById(R.id.parts);
		parts.getChildAt(0).performClick();
		parts.getChildAt(1).performClick();
		// Overriding the executor stores the download task in held instead of running it, so the
		// search can change between the click and the work.
		ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		a.findViewById(R.id.download).performClick();
		// "Ganga" lists other booths, yet the task still loads 101 and 102, the booths ticked when
		// download was clicked.
		search.setText("Ganga");
		held.get(0).run();
		// idle() delivers the task's results, posted to the main thread, before the database is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("101|3 102|2", query("select boothid,count(*) from voters group by boothid"));
	}

	@Test
	public void masterImportFromUnreachableServerSaysUnableToDownload() {
		// With the server unreachable, the download fails: a toast is shown and no voter row is
		// written.
		AppTestSupport.unreachable();
		MasterDataImportActivityOnline a = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		a.findViewById(R.id.selectAll).performClick();
		a.findViewById(R.id.download).performClick();
		finished(a);
		assertEquals("Unable To Download File!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from voters"));
	}

	@Test
	public void listUpdateReplacesVotersOfBoothsBehindKeepingTheMarks() throws IOException {
		// Voter 1 carries mobno, prabhavshali, color and mrut marks that the update must keep. The
		// arguments after the gender are column and value pairs.
		AppTestSupport.voter(db, 1, 1, 1, "Kale", "Ravi", "Ram", "M", "mobno", "98", "prabhavshali", "*",
				"color", "green", "mrut", "yes");
		AppTestSupport.voter(db, 2, 1, 2, "Kale", "Sita", "Ram", "F");
		AppTestSupport.voter(db, 3, 1, 3, "Kale", "Gita", "Ram", "F");
		AppTestSupport.voter(db, 7, 3, 1, "Pawar", "Anil", "Raj", "M");
		// Booth 103 is set to type 2, the same as update.txt, so only booth 101 is behind and
		// ticked.
		db.execSQL("update booths set yaditype=2 where id=103");
		put("update.txt", "2:vcardid");
		// The new list for booth 101 keeps voters 1 and 2, drops 3 and adds 6.
		sheet(101, 1, 2, 6);
		ListUpdateActivityOnline a = check();
		assertEquals("101+ 103G", rows(a));

		a.findViewById(R.id.update).performClick();
		finished(a);
		assertEquals("Data Imported Successfully", text(a, R.id.importStatus));
		// Voter 1 keeps 98, *, green and yes, so the sheet's mobno 77 is not taken. Voter 3 is
		// gone, voter 6 comes in white with empty marks, and voter 7 of booth 103 is untouched.
		assertEquals("1|98|*|green|yes 2|||white| 6|||white| 7|||white|",
				query("select id,mobno,prabhavshali,color,mrut from voters order by id"));
		// yadiinfo holds 2, followed by booths 101 to 104 as 2 1 2 1: only the updated booth 101
		// moves to type 2.
		assertEquals("2 2 1 2 1", query("select yaditype from yadiinfo") + " " + query("select yaditype from booths"));
		// last_update is a two-digit day, a month word, a four-digit year and then a time.
		assertTrue(query("select last_update from applicationinfo").matches("\\d\\d \\w+ \\d{4} .+"));
	}

	@Test
	public void listUpdateSaysWhenThereIsNothingToUpdate() {
		// A type of 0 gives "Update Not Available", a different message from the case where no
		// booth is behind.
		put("update.txt", "0:na");
		assertEquals("Update Not Available", text(check(), R.id.importStatus));

		AppTestSupport.voter(db, 7, 3, 1, "Pawar", "Anil", "Raj", "M");
		// With every booth already at type 2 and update.txt also at 2, nothing is behind.
		db.execSQL("update booths set yaditype=2");
		put("update.txt", "2:vcardid");
		ListUpdateActivityOnline a = check();
		assertEquals("No Update Available", text(a, R.id.importStatus));
		// Only booth 103, the one that holds voter 7, is listed, green and unticked.
		assertEquals("103G", rows(a));
		assertFalse(a.findViewById(R.id.update).isEnabled());
		// Even with nothing to update, the check stores the server's type 2 in yadiinfo.
		assertEquals("2", query("select yaditype from yadiinfo"));

		// A third message is given when the server cannot be reached.
		AppTestSupport.unreachable();
		assertEquals("Unable To Connect Server", text(check(), R.id.importStatus));
	}

	@Test
	public void updateCheckOpensListUpdateForBoothBehindAndStoreForNewerApp() {
		AppTestSupport.voter(db, 1, 1, 1, "Kale", "Ravi", "Ram", "M");
		put("update.txt", "2:vcardid");
		// App version 5 is newer, so the check opens the store page as well as the list update.
		put("update_apk.txt", "5");
		ShadowApplication app = startService();
		// the latest first
		assertEquals("market://details?id=nashik.uddhav.nimse", app.getNextStartedActivity().getDataString());
		assertEquals(ListUpdateActivityOnline.class.getName(),
				app.getNextStartedActivity().getComponent().getClassName());
		// A booth is still behind, so yadiinfo keeps type 1.
		assertEquals("1", query("select yaditype from yadiinfo"));
	}

	@Test
	public void updateCheckRecordsListTypeWhenNoBoothIsBehindAndIgnoresSameAppVersion() {
		AppTestSupport.voter(db, 1, 1, 1, "Kale", "Ravi", "Ram", "M");
		db.execSQL("update booths set yaditype=2");
		put("update.txt", "2:vcardid");
		put("update_apk.txt", "1");
		// App version 1 starts no activity, and since no booth is behind none is opened for the
		// list.
		assertNull(startService().getNextStartedActivity());
		assertEquals("2", query("select yaditype from yadiinfo"));
	}

	@Test
	public void importsPutEachValueInItsColumnWhenBlankCellsAreLeftOut() throws IOException {
		// With gaps set, every empty cell is left out, so a row's values no longer sit at fixed
		// cell positions.
		gaps = true;
		sheet(101, 1, 2);
		download101();
		String sql = "select id,boothid,vcardid,eName,color,voted from voters order by id";
		// The values still reach their own columns: MH1001 into vcardid and Name1 into eName.
		// voted is filled as Non_Voted by the import.
		assertEquals("1|101|MH1001|Name1|white|Non_Voted 2|101|MH1002|Name2|white|Non_Voted", query(sql));

		// Marking voter 1 green checks that the list update keeps the mark on a gapped sheet too.
		db.execSQL("update voters set color='green' where id=1");
		put("update.txt", "2:vcardid");
		ListUpdateActivityOnline a = check();
		a.findViewById(R.id.update).performClick();
		finished(a);
		// After the list update, voter 1 is still green and voted comes out empty, whereas the
		// master import had set Non_Voted.
		assertEquals("1|101|MH1001|Name1|green| 2|101|MH1002|Name2|white|", query(sql));
	}

	@Test
	public void updateChecksTakeAnEmptyOrUnreadableAnswerAsNoUpdate() throws IOException {
		// An empty update.txt is read as no update, not as an error.
		put("update.txt", "");
		assertEquals("Update Not Available", text(check(), R.id.importStatus));
		sheet(101, 1);
		assertEquals("Data Downloaded Successfully", text(download101(), R.id.importStatus));
		// With update.txt still empty, the service starts no activity after a completed download.
		assertNull(startService().getNextStartedActivity());
		new File(AppTestSupport.dataFolder(), "update.txt").delete();
		// Without update.txt and with an HTML page as the app version, the service still starts
		// nothing.
		put("update_apk.txt", "<html>Not Found</html>");
		assertNull(startService().getNextStartedActivity());
	}

	/** A booth zip's entry deflated, its skipped block random: the inflating stream's first read comes short. */
	@Test
	public void decSkipsTheWholeFirstBlockOfADeflatedEntry() throws IOException {
		byte[] all = new byte[80000];
		// The fixed seed keeps the 80000 bytes the same on every run.
		new Random(1).nextBytes(all);
		File f = new File(AppTestSupport.dataFolder(), "deflated.zip");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		z.putNextEntry(new ZipEntry("125_101.xls"));
		z.write(all);
		z.close();
		ZipFile zip = new ZipFile(f);
		ZipEntry e = zip.getEntry("125_101.xls");
		// dec must drop the first 50000 bytes of the entry and return the other 30000.
		byte[] book = Arrays.copyOfRange(all, 50000, all.length);
		assertArrayEquals(book, new ListUpdateActivityOnline().dec(zip.getInputStream(e)).readAllBytes());
		// Both activities' dec must give the same bytes from the same entry.
		assertArrayEquals(book, new MasterDataImportActivityOnline().dec(zip.getInputStream(e)).readAllBytes());
		zip.close();
	}

	/** Runs the service with its tasks on the main thread, so both have ended when it returns. */
	private ShadowApplication startService() {
		// Runnable::run makes each AsyncTask execute on the calling thread, in the order it is
		// started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Starts the service with flags 0 and start id 1.
		Robolectric.buildService(DataUpdateCheckService.class).create().startCommand(0, 1);
		// idle() runs whatever the tasks posted to the main thread, including the activity starts.
		shadowOf(Looper.getMainLooper()).idle();
		// The application's shadow holds the activities the service started, read in order by
		// getNextStartedActivity.
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Downloads booth 101 alone in the master import. */
	private static MasterDataImportActivityOnline download101() {
		MasterDataImportActivityOnline m = Robolectric.buildActivity(MasterDataImportActivityOnline.class).setup().get();
		((EditText) m.findViewById(R.id.searchString)).setText("Shivaji");
		((ViewGroup) m.findViewById(R.id.parts)).getChildAt(0).performClick();
		// Child 0 is booth 101, since the Shivaji search lists 101 before 102, as the first test
		// shows.
		m.findViewById(R.id.download).performClick();
		finished(m);
		return m;
	}

	/**
	 * Opens the list update screen and returns once its latest dialog has closed, which the tests
	 * take as the end of the update check.
	 */
	private static ListUpdateActivityOnline check() {
		ListUpdateActivityOnline a = Robolectric.buildActivity(ListUpdateActivityOnline.class).setup().get();
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/**
	 * The progress bar leaving the VISIBLE state marks the end of a download or an update.
	 */
	private static void finished(Activity a) {
		AppTestSupport.waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
	}

	/**
	 * Gives the text of a TextView as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The booth rows: number, + when ticked, G when green. */
	private static String rows(Activity a) {
		ViewGroup parts = (ViewGroup) a.findViewById(R.id.parts);
		String s = "";
		for (int i = 0; i < parts.getChildCount(); i++) {
			CheckBox cb = (CheckBox) parts.getChildAt(i);
			// The first three characters of each checkbox text are the booth number, so the text
			// must be at least three characters long. G is added only for exactly Color.GREEN.
			s += " " + cb.getText().toString().substring(0, 3) + (cb.isChecked() ? "+" : "")
					+ (cb.getCurrentTextColor() == Color.GREEN ? "G" : "");
		}
		return s.trim();
	}

	/**
	 * Rows come back separated by spaces, and columns within a row by "|".
	 */
	private String query(String sql) {
		return AppTestSupport.rows(db, sql);
	}

	/**
	 * Replaces any file of that name. An IOException becomes an AssertionError, so callers need no
	 * throws clause.
	 */
	private static void put(String name, String text) {
		try {
			Files.write(new File(AppTestSupport.dataFolder(), name).toPath(), text.getBytes());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The data server's list of a booth: a header row, then the 51 voters columns and a trailing cell per voter. */
	private void sheet(int booth, int... ids) throws IOException {
		// A query with limit 0 returns the column names and no rows, so the sheet follows the
		// voters table's own column order.
		String[] cols = db.rawQuery("select * from voters limit 0", null).getColumnNames();
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("voters");
		// Row 0 is the header, followed by one row per id, so ids.length + 1 rows in all.
		for (int r = 0; r <= ids.length; r++) {
			Row row = sheet.createRow(r);
			// c runs one past the last column to add the trailing "end" cell.
			for (int c = 0; c <= cols.length; c++) {
				String v = c < cols.length ? cols[c] : "end";
				if (r > 0) {
					int id = ids[r - 1];
					// For booth 101 and id 2 this gives id, SrNo and prarupid "2", boothid "101",
					// assemblyno "125", yadino "1", vcardid "MH1002", eName "Name2", color
					// "white", mobno "77", and "" for every other column.
					v = v.matches("id|SrNo|prarupid") ? "" + id : v.equals("boothid") ? "" + booth
							: v.equals("assemblyno") ? "125" : v.equals("yadino") ? "" + (booth - 100)
							: v.equals("vcardid") ? "MH" + (1000 + id) : v.equals("eName") ? "Name" + id
							: v.equals("color") ? "white" : v.equals("mobno") ? "77" : "";
				}
				// The header row is always written in full, since column names are never empty.
				// Only empty voter values are dropped when gaps is set.
				if (!gaps || !v.isEmpty())
					row.createCell(c).setCellValue(v);
			}
		}
		// The file name carries assemblyno 125 and the booth number, for example 125_101.xls.
		FileOutputStream out = new FileOutputStream(new File(AppTestSupport.dataFolder(), "125_" + booth + ".xls"));
		wb.write(out);
		out.close();
	}
}
