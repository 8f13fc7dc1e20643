package com.valdenia.election;

import android.content.Context;

/**
 * Like DBConnectionForBackup, on a working copy of its own: the list chosen for an offline update.
 */
public class DBConnectionForUpdate extends DBConnectionForBackup {

	public DBConnectionForUpdate(Context context) {
		super(context, "update.db");
	}
}
