package com.valdenia.election;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies of the app's database: backups written to a chosen path, and a working copy of a chosen
 * file that can be read and then made the app's database.
 */
public class DBConnectionForBackup {

	private Context context;
	private String workName;

	public DBConnectionForBackup(Context context) {
		this(context, "backup.db");
	}

	protected DBConnectionForBackup(Context context, String workName) {
		this.context = context;
		this.workName = workName;
	}

	/**
	 * Copies the app's database file to path. A failure is only printed, and what was written of
	 * the copy removed, so a missing file tells of it.
	 */
	public void backupDatabase(String path) {
		try {
			copy(context.getDatabasePath(DBConnection.DB_NAME), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			new File(path).delete();
		}
	}

	/**
	 * Copies the chosen file to the working database, replacing the last one.
	 */
	public void copyBackupFile(String path) throws IOException {
		File work = context.getDatabasePath(workName);
		SQLiteDatabase.deleteDatabase(work);
		copy(new File(path), work);
	}

	public SQLiteDatabase openDataBase() {
		return SQLiteDatabase.openDatabase(context.getDatabasePath(workName).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Makes the working copy the app's database.
	 */
	public void restore() throws IOException {
		File app = context.getDatabasePath(DBConnection.DB_NAME);
		SQLiteDatabase.deleteDatabase(app);
		copy(context.getDatabasePath(workName), app);
	}

	private static void copy(File from, File to) throws IOException {
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
