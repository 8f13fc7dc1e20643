package com.valdenia.election;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's database. It is made from the shipped schema asset, election.sql, the first time it
 * is needed, and each openDataBase call opens a new read-write connection to it.
 */
public class DBConnection {

	public static final String DB_NAME = "election.db";
	private static final String SCHEMA_ASSET = "election.sql";

	private Context context;
	private SQLiteDatabase myDataBase;

	public DBConnection(Context context) {
		this.context = context;
	}

	/**
	 * Creates the database from the schema asset when it does not exist yet. A failed run leaves
	 * no file behind, so the next call starts again.
	 */
	public void createDataBase() throws IOException {
		synchronized (DBConnection.class) {
			File dbFile = context.getDatabasePath(DB_NAME);
			if (dbFile.exists())
				return;
			dbFile.getParentFile().mkdirs();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			try {
				db.beginTransaction();
				// Statements end with a semicolon at the end of a line; "--" lines are comments.
				for (String statement : readSchema().split(";\\s*\n")) {
					String sql = statement.replaceAll("(?m)^--.*$", "").trim();
					if (sql.length() > 0)
						db.execSQL(sql);
				}
				db.setTransactionSuccessful();
			} catch (RuntimeException e) {
				db.endTransaction();
				db.close();
				SQLiteDatabase.deleteDatabase(dbFile);
				throw new IOException("Unable to create the database", e);
			}
			db.endTransaction();
			db.close();
		}
	}

	private String readSchema() throws IOException {
		InputStream is = context.getAssets().open(SCHEMA_ASSET);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("UTF-8");
	}

	/**
	 * Opens the database read-write, creating it first on a new install (the splash screen reads
	 * it before it prepares it).
	 */
	public SQLiteDatabase openDataBase() {
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myDataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}

	public void close() {
		if (myDataBase != null)
			myDataBase.close();
	}

}
