package com.valdenia.election.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each label in the given layout, whose root is a KTBTextView (R.layout.lists_view).
 */
public class ListsArrayAdapter extends ArrayAdapter<String> {

	public ListsArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}
}
