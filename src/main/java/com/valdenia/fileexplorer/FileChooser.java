package com.valdenia.fileexplorer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the folder given in extra "currentpath": a way up (".."), then its folders, then its
 * files. A folder opens; a file is handed back with RESULT_OK, its folder in "GetPath" and its
 * name in "GetFileName".
 */
public class FileChooser extends ListActivity {

	private File currentDir;
	private List<File> entries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fill(new File(getIntent().getStringExtra("currentpath")));
	}

	private void fill(File dir) {
		currentDir = dir;
		setTitle(dir.getAbsolutePath());
		File[] files = dir.listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files);

		entries = new ArrayList<File>();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add("..");
		}
		for (boolean folders : new boolean[] { true, false }) {
			for (File f : files) {
				if (f.isDirectory() == folders) {
					entries.add(f);
					names.add(folders ? f.getName() + "/" : f.getName());
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) {
			fill(f);
		} else {
			Intent data = new Intent();
			data.putExtra("GetPath", currentDir.getAbsolutePath());
			data.putExtra("GetFileName", f.getName());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
