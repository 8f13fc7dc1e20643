/*
 * Robolectric tests of exporting marked voters to a zip of Excel workbooks and of importing such
 * zips, or an older single xls, back into the voters table. Before each test five voters are
 * written, and ids 1, 2, 4 and 5 carry a mark in some column while id 3 carries none. The export
 * helper enters a name, waits for the success dialog and reads the zip path from its message. The
 * pick helper calls any import screen's selectFile by reflection and answers it with a chooser
 * result, and analysed waits for the analysis text and returns the layout of option boxes. Apache
 * POI reads the workbooks to check sheets and exported ids.
 */
package com.valdenia.election.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	@Before
	public void markedVotersFromMainActivity() {
		SQLiteDatabase db = AppTestSupport.db();
		AppTestSupport.voter(db, 1, 1, 1, "Patil", "Ram", "Shyam", "M", "color", "red");
		AppTestSupport.voter(db, 2, 1, 2, "Patil", "Sita", "Ram", "F", "mobno", "9800000002");
		AppTestSupport.voter(db, 3, 1, 3, "Patil", "Gita", "Ram", "F");
		AppTestSupport.voter(db, 4, 2, 1, "Pawar", "Raju", "Anil", "M", "mrut", "ú", "prabhavshali", "*");
		AppTestSupport.voter(db, 5, 2, 2, "Pawar", "Sunil", "Anil", "M", "castid", 2);
		// The import checks compare the file's ward and application id with this static app
		// information.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void exportZipsTheSettingsAndTheMarkedVotersOfEachPart() throws Exception {
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		export.backupData(null);
		// With no name entered, export only shows this toast.
		assertEquals("Please Enter File Name !", ShadowToast.getTextOfLatestToast());

		File zip = export(export, "ward");
		assertTrue(zip.getName().startsWith("Export_ward_"));
		ZipFile entries = new ZipFile(zip);
		HSSFWorkbook settings = new HSSFWorkbook(entries.getInputStream(entries.getEntry("Export.xls")));
		String sheets = "";
		for (Sheet sheet : settings)
			sheets += sheet.getSheetName() + ",";
		// Export.xls holds the settings sheet followed by the applicationinfo, yadiinfo and castt
		// tables.
		assertEquals("ExportSetting,applicationinfo,yadiinfo,castt,", sheets);
		// Each part gets its own workbook, and voter 3, which has no mark, appears in neither of
		// them.
		assertEquals("1,2,4,5,", ids(entries, "125_1.xls") + ids(entries, "125_2.xls"));
	}

	@Test
	public void exportWithEveryOptionUntickedZipsEachPartWithoutVoters() throws Exception {
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		// Clicking each of the five option rows unticks every option, so each part's workbook has
		// no voter rows.
		for (int i = 0; i < 5; i++)
			shadowOf((ListView) export.findViewById(R.id.backupListView)).performItemClick(i);
		ZipFile zip = new ZipFile(export(export, "none"));
		assertEquals("", ids(zip, "125_1.xls") + ids(zip, "125_2.xls"));
	}

	@Test
	public void exportKeepsApartPartsWhoseNumbersRunTogether() throws Exception {
		// The entry names 125_1.xls and 12_51.xls differ only in where the underscore falls, so
		// voter 6 must land in a separate entry from voters 1 and 2.
		AppTestSupport.voter(AppTestSupport.db(), 6, 51, 1, "Kale", "Ravi", "Anil", "M", "assemblyno", 12, "color", "red");
		ZipFile zip = new ZipFile(export(Robolectric.buildActivity(ExportActivity.class).setup().get(), "ward"));
		assertEquals("1,2,6,", ids(zip, "125_1.xls") + ids(zip, "12_51.xls"));
	}

	@Test
	public void exportThatCannotWriteItsZipSaysSo() throws Exception {
		// A plain file is created where the export folder goes, so the zip cannot be written and
		// export reports failure with a toast.
		File folder = new File(Environment.getExternalStorageDirectory(), "election/export");
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		((EditText) export.findViewById(R.id.backupName)).setText("ward");
		export.backupData(null);
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Export Failed !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importFillsEmptyOrOverwritesTheTickedColumnsAfterAnAutomaticBackup() throws Exception {
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		File zip = export(export, "ward");
		// After the export the marks are changed: every colour becomes white and mrut,
		// prabhavshali and mobno are emptied, except voter 2's mobno, which gets a new value, so
		// the two import modes give different results.
		AppTestSupport.db().execSQL("update voters set color='white', mrut='', prabhavshali='', mobno=''");
		AppTestSupport.db().execSQL("update voters set mobno='9800000099' where id=2");

		Activity screen = pick(ImportActivity1.class, zip);
		ViewGroup boxes = analysed(screen, "Valid File");
		// There is one box per exported column plus a last Import Selected button, and clicking
		// the button with nothing ticked gives the toast.
		assertEquals("[color, mrut, mobno, prabhavshali, Import Selected]", labels(boxes));
		boxes.getChildAt(4).performClick();
		assertEquals("Please Select Options", ShadowToast.getTextOfLatestToast());

		// Box 1 is clicked twice, so mrut ends unticked, as voter 4's still empty mrut shows
		// below, while color and mobno stay ticked.
		for (int box : new int[] { 0, 1, 1, 2 })
			boxes.getChildAt(box).performClick();
		imported(screen, boxes);
		// In this mode voter 1's colour returns to red, but voter 2 keeps its new number
		// 9800000099 instead of the exported one.
		assertEquals("red,,|white,,9800000099|white,,", marks("1,2,4"));
		// The import first takes exactly one automatic backup.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "election/backup/autobackups").list().length);

		// Voter 1 is set to green, then the overwrite control is clicked; the second import writes
		// voter 2's exported 9800000002 over 9800000099, and voter 1 keeps the green.
		AppTestSupport.db().execSQL("update voters set color='green' where id=1");
		screen.findViewById(R.id.overwrite).performClick();
		imported(screen, boxes);
		assertEquals("green,,|white,,9800000002|white,,", marks("1,2,4"));
	}

	@Test
	public void importRefusesZipsOfAnotherApplicationWardOrListTypeAndOtherFiles() throws Exception {
		File zip = export(Robolectric.buildActivity(ExportActivity.class).setup().get(), "ward");
		// The edits stay in place from case to case, so each new mismatch must be checked before
		// the earlier ones: application id first, then ward, then list type.
		String[][] cases = { { "update yadiinfo set yaditype=2", "Yadi Type Does Not Match" },
				{ "update applicationinfo set prabhagno='13'", "Ward Number Does Not Match" },
				{ "update applicationinfo set applicationid='OTHER'", "Invalid Application Id" } };
		for (String[] c : cases) {
			AppTestSupport.db().execSQL(c[0]);
			assertEquals(0, analysed(pick(ImportActivity1.class, zip), c[1]).getChildCount());
		}
		// A plain xls, not a zip, is refused by this import with no options offered.
		assertEquals(0, analysed(pick(ImportActivity1.class, xls("12", "WARD12APP")), "Invalid File")
				.getChildCount());
	}

	@Test
	public void exportLeavesOutUntickedColumnsAndImportDoesNotOfferThem() throws Exception {
		ExportActivity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
		ListView options = (ListView) export.findViewById(R.id.backupListView);
		// Unticking rows 2 and 4 drops the color column, and with it voters 1 and 5, whose only
		// marks were in color and castid, so the import then offers no color box.
		shadowOf(options).performItemClick(2);
		shadowOf(options).performItemClick(4);
		File zip = export(export, "nocolour");
		assertEquals("2,4,", ids(new ZipFile(zip), "125_1.xls") + ids(new ZipFile(zip), "125_2.xls"));
		assertEquals("[mrut, mobno, prabhavshali, Import Selected]",
				labels(analysed(pick(ImportActivity1.class, zip), "Valid File")));
	}

	@Test
	public void oldImportChecksTheXlsAndWritesTheTickedColumnsBySerialNumber() throws Exception {
		// The old import checks ward before application id: an xls with ward 13 fails on the ward
		// even though its id differs as well.
		assertEquals(0, analysed(pick(ImportActivity.class, xls("13", "other")), "Ward Number Does Not Match").getChildCount());
		assertEquals(0, analysed(pick(ImportActivity.class, xls("12", "OTHER")), "Invalid Application Id In Backup")
				.getChildCount());

		ViewGroup boxes = analysed(pick(ImportActivity.class, xls("12", "WARD12APP")), "Valid File");
		// Only the columns marked True in the ExportSetting sheet, color and mobno, are offered.
		assertEquals("[color, mobno, Import Selected]", labels(boxes));
		boxes.getChildAt(2).performClick();
		assertEquals("Please Select Options", ShadowToast.getTextOfLatestToast());
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(1).performClick();
		boxes.getChildAt(2).performClick();
		// Rows are matched by serial number, so voters 1 and 2 take the sheet's colours and mobile
		// numbers.
		AppTestSupport.waitFor(() -> "Impport Successfuly !".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("blue,,9800000011|white,,9800000022", marks("1,2"));
	}

	/**
	 * Builds an old-style xls with ExportSetting, applicationinfo, yadiinfo and voters sheets,
	 * each headed by a row of column names. The ward and app arguments fill applicationinfo and
	 * also name the file.
	 */
	private static File xls(String ward, String app) throws Exception {
		String[][][] rows = { { { "castt", "color", "pattabadal", "karykartano", "mrut", "mobno" },
				{ "False", "True", "False", "False", "False", "True" } }, { { "applicationid", "prabhagno" }, { app, ward } },
				{ { "yaditype" }, { "1" } },
				{ { "id", "srno", "color", "mobno" }, { "1", "1", "blue", "9800000011" }, { "2", "2", "white", "9800000022" } } };
		String[] names = { "ExportSetting", "applicationinfo", "yadiinfo", "voters" };
		HSSFWorkbook wb = new HSSFWorkbook();
		for (int s = 0; s < 4; s++) {
			Sheet sheet = wb.createSheet(names[s]);
			for (int r = 0; r < rows[s].length; r++)
				for (int c = 0; c < rows[s][r].length; c++)
					(sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(rows[s][r][c]);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "election/" + app + ward + ".xls");
		file.getParentFile().mkdirs();
		wb.write(new FileOutputStream(file));
		return file;
	}

	private static File export(ExportActivity export, String name) {
		((EditText) export.findViewById(R.id.backupName)).setText(name);
		export.backupData(null);
		// Export runs in the background and ends with an alert titled with the success text, whose
		// message is "Location : " followed by the zip path.
		AppTestSupport.waitFor(() -> "Exported Successfully !!".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		String where = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Resetting the dialogs keeps the next export's wait from matching this dialog.
		ShadowAlertDialog.reset();
		File zip = new File(where.replace("Location : ", ""));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "election/export"), zip.getParentFile());
		return zip;
	}

	private static Activity pick(Class<? extends Activity> screen, File file) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Both import screens have selectFile(View), called by reflection so one helper serves
		// both classes.
		activity.getClass().getMethod("selectFile", View.class).invoke(activity, (Object) null);
		// -1 is Activity.RESULT_OK, and the extras give the file's folder and name.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1,
				new Intent().putExtra("GetPath", file.getParent()).putExtra("GetFileName", file.getName()));
		return activity;
	}

	private static ViewGroup analysed(Activity screen, String message) {
		TextView analysis = (TextView) screen.findViewById(R.id.importAnalysis);
		AppTestSupport.waitFor(() -> analysis.length() > 0);
		assertEquals(message, analysis.getText().toString());
		// The ll layout holds the option boxes and the import button, and has no children when the
		// file is refused.
		return (ViewGroup) screen.findViewById(R.id.ll);
	}

	private static void imported(Activity screen, ViewGroup boxes) {
		TextView result = (TextView) screen.findViewById(R.id.importResult);
		// The result text is cleared so the wait sees only this import's message, and the last
		// child is the import button.
		result.setText("");
		boxes.getChildAt(boxes.getChildCount() - 1).performClick();
		AppTestSupport.waitFor(() -> result.getText().toString().equals("Data Imported Successfully"));
	}

	private static String labels(ViewGroup boxes) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < boxes.getChildCount(); i++)
			labels.add(((TextView) boxes.getChildAt(i)).getText().toString());
		return labels.toString();
	}

	private static String marks(String ids) {
		Cursor c = AppTestSupport.db().rawQuery(
				"select group_concat(color||','||mrut||','||mobno,'|') from voters where id in (" + ids + ")", null);
		c.moveToFirst();
		return c.getString(0);
	}

	private static String ids(ZipFile zip, String entry) throws Exception {
		StringBuilder ids = new StringBuilder();
		// Skips the header row and collects the first cell of each voters row, giving for example
		// "1,2," for a part holding voters 1 and 2.
		for (Row row : new HSSFWorkbook(zip.getInputStream(zip.getEntry(entry))).getSheet("voters"))
			if (row.getRowNum() > 0)
				ids.append(row.getCell(0).toString()).append(',');
		return ids.toString();
	}

	@Test
	public void importReportsAnExportWithoutItsSheetsOrWithAnUnreadableEntryAsInvalidOrFailed() throws Exception {
		File zip = export(Robolectric.buildActivity(ExportActivity.class).setup().get(), "ward");
		// A zip whose Export.xls is really a part workbook lacks the settings sheets, so it is
		// Invalid File and offers nothing.
		assertEquals(0, analysed(pick(ImportActivity1.class, rezip(zip, "Export.xls", "125_1.xls")), "Invalid File")
				.getChildCount());
		// This zip keeps the real Export.xls, so the analysis passes, but its only part entry
		// holds plain text, so the import itself fails.
		Activity screen = pick(ImportActivity1.class, rezip(zip, "Export.xls", "Export.xls", "1251.xls", "not a workbook"));
		ViewGroup boxes = analysed(screen, "Valid File");
		// Ticks the first box, then clicks child 4, the import button.
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(4).performClick();
		TextView result = (TextView) screen.findViewById(R.id.importResult);
		AppTestSupport.waitFor(() -> !result.getText().toString().startsWith("Importing"));
		assertEquals("Import Failed", result.getText().toString());
	}

	@Test
	public void oldImportReportsAFileWithoutItsVotersSheetAsCancelled() throws Exception {
		File file = xls("12", "WARD12APP");
		HSSFWorkbook wb = new HSSFWorkbook(new java.io.FileInputStream(file));
		// Removing sheet 3, the voters sheet, leaves a file that the analysis still accepts but
		// that the import cancels.
		wb.removeSheetAt(3);
		wb.write(new FileOutputStream(file));
		ViewGroup boxes = analysed(pick(ImportActivity.class, file), "Valid File");
		boxes.getChildAt(0).performClick();
		boxes.getChildAt(2).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Impport Cancel !", ShadowToast.getTextOfLatestToast());
	}

	/** A zip of the given entries, each a (name, entry of from to copy or else the text to store) pair. */
	private static File rezip(File from, String... entries) throws Exception {
		ZipFile in = new ZipFile(from);
		// The zip is named by the argument count and stored beside from, so the two entry lists in
		// the test give 2.zip and 4.zip.
		File file = new File(from.getParent(), entries.length + ".zip");
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(file));
		for (int e = 0; e < entries.length; e += 2) {
			out.putNextEntry(new java.util.zip.ZipEntry(entries[e]));
			java.util.zip.ZipEntry copied = in.getEntry(entries[e + 1]);
			// An argument that names an entry of from copies that entry; otherwise its own bytes
			// are stored, as with "not a workbook".
			out.write(copied == null ? entries[e + 1].getBytes() : in.getInputStream(copied).readAllBytes());
		}
		out.close();
		return file;
	}
}
