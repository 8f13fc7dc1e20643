/*
 * Walks the file chooser through a small tree under external storage. The chooser opens at the
 * 'currentpath' extra and titles itself with the current folder. It lists '..', the folder
 * 'backup/' and the file 'a.xls' in that order, and a file tap finishes with the folder and file
 * name as result extras.
 */
package com.valdenia.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Test
	public void opensAtThePathEntersFoldersGoesUpAndHandsBackFolderAndName() throws Exception {
		File election = new File(Environment.getExternalStorageDirectory(), "election");
		new File(election, "backup").mkdirs();
		new File(election, "a.xls").createNewFile();
		new File(election, "backup/b1").createNewFile();
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class,
				new Intent().putExtra("currentpath", election.getPath())).setup().get();
		assertEquals(election.getPath(), chooser.getTitle().toString());
		assertEquals(Arrays.asList("..", "backup/", "a.xls"), rows(chooser));

		// Row 1 enters backup, which holds only '..' and b1; row 0 then goes back up to the
		// election folder and its title.
		shadowOf(chooser.getListView()).performItemClick(1);
		assertEquals(Arrays.asList("..", "b1"), rows(chooser));
		shadowOf(chooser.getListView()).performItemClick(0);
		assertEquals(Arrays.asList("..", "backup/", "a.xls"), rows(chooser));
		assertEquals(election.getPath(), chooser.getTitle().toString());
		// Entering backup again and tapping b1 finishes with RESULT_OK, the folder path in GetPath
		// and the name in GetFileName.
		shadowOf(chooser.getListView()).performItemClick(1);
		shadowOf(chooser.getListView()).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(election.getPath() + "/backup", result.getStringExtra("GetPath"));
		assertEquals("b1", result.getStringExtra("GetFileName"));
	}

	/**
	 * Collects the adapter items in list order for comparison with the expected labels.
	 */
	private static List<Object> rows(FileChooser chooser) {
		ListView list = chooser.getListView();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(list.getItemAtPosition(i));
		return rows;
	}
}
