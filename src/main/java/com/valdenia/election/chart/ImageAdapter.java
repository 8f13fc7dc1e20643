/*
 * Grid adapter that reuses the recycled view when the grid offers one and otherwise inflates
 * R.layout.thumb, then fills it for the position.
 */
package com.valdenia.election.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nashik.uddhav.nimse.R;

/**
 * One grid cell per chart label, with the chart icon.
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private final String[] labels;

	public ImageAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(context).inflate(R.layout.thumb, null);
		}
		TextView label = (TextView) cell.findViewById(R.id.grid_item_label);
		// Text, colour and icon are set on every call, recycled or not, so a reused cell never
		// keeps the label of its old position.
		label.setText(labels[position]);
		label.setTextColor(Color.DKGRAY);
		((ImageView) cell.findViewById(R.id.grid_item_image)).setImageResource(R.drawable.ic_chart);
		return cell;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids match items only while labels keeps its order.
		return position;
	}
}
