/*
 * Lets the user pick a file path through the FileChooser activity and keeps it in the "photos"
 * setting. onCreate shows the stored path, or an empty label when none is saved, and hides the
 * restore button from the shared layout. selectFile launches the chooser, and onActivityResult
 * takes the chosen path, displays it and saves it.
 */
package com.valdenia.election.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.DBConnectionForBackup;
import com.valdenia.fileexplorer.FileChooser;

import java.io.File;

import nashik.uddhav.nimse.R;

public class PhotosActivity extends BaseActivity {
	
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the chooser's reply.
	 */
	private static int RESULT_SELECT_FILE = 1;
	private TextView backupFileName;
	private Button restore;
	private DBConnectionForBackup con;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_restore1);
		setActionBarTitle(this.getResources().getString(R.string.label_photos),R.layout.titleview);
		
				

		backupFileName = (TextView) findViewById(R.id.backupFileName);
		restore = (Button) findViewById(R.id.restore);
		
		backupFileName.setText(settings.getString("photos", ""));
		
		restore.setVisibility(View.GONE);
		
		
	}
	public void selectFile(View view ){
		
		// Creates the election folder on external storage if it is absent. The mkdirs result is
		// not checked, and the chooser still starts at the root path "/".
		File f = new File(Environment.getExternalStorageDirectory() + "/election");
		f.mkdirs();
		
		Intent i = new Intent();
        i.setClass(getApplicationContext(), FileChooser.class);
        i.putExtra("currentpath", "/");
        startActivityForResult(i, RESULT_SELECT_FILE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null intent leaves both the label and the
		// stored setting unchanged.
		if(requestCode==RESULT_SELECT_FILE && resultCode==RESULT_OK && data!=null){
			String path = data.getStringExtra("GetPath");
			backupFileName.setText(path);
			saveSetting("photos", path);
		}
	}	
}
