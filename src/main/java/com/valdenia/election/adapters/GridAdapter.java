/*
 * Supplies the cells of a menu grid from an array of labels, each cell showing a text label and an
 * icon. getView reuses a recycled cell when one is given and writes the label. It picks the icon
 * by comparing the label with localized menu string resources, so labels must come from those same
 * resources to get an icon.
 */
package com.valdenia.election.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import nashik.uddhav.nimse.R;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private final String[] gridValues;
	
	/**
	 * The array is kept by reference and its length is the item count, so it must not be null.
	 */
	public GridAdapter(Context context, String[] gridValues,String language) {
		this.context = context;
		this.gridValues = gridValues;
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        View gridView;

	        // A null convertView means there is no recycled cell, so the thumb layout is inflated.
	        // Text and text color are rewritten for every position, but the icon is only set when
	        // a label matches below.
	        if (convertView == null) {

	            // get layout from thumb.xml
	            gridView = inflater.inflate(R.layout.thumb, null);
	        } else {
	            gridView = convertView;
	        }
	            // set value into textview
	            TextView textView = (TextView) gridView
	                    .findViewById(R.id.grid_item_label);
	            textView.setText(gridValues[position]);
	            textView.setTextColor(Color.DKGRAY);
	            // set image based on selected text
	            ImageView imageView = (ImageView) gridView
	                    .findViewById(R.id.grid_item_image);
	            imageView.setMaxHeight(30);
	            // Labels are matched by exact text against the current locale's strings, and the
	            // website entry reuses the language icon. A label that matches none keeps whatever
	            // image the inflated or recycled cell already shows.
	            if (gridValues[position].equals(context.getResources().getString(R.string.menu_language))) {
	                imageView.setImageResource(R.drawable.ic_language);
	            } else if (gridValues[position].equals(context.getResources().getString(R.string.menu_others))){
	        		imageView.setImageResource(R.drawable.ic_other);
	        	}else if(gridValues[position].equals(context.getResources().getString(R.string.menu_charts))){
               	imageView.setImageResource(R.drawable.ic_chart);
               }else if(gridValues[position].equals(context.getResources().getString(R.string.menu_lists))){
               	imageView.setImageResource(R.drawable.ic_list);
               }else if(gridValues[position].equals(context.getResources().getString(R.string.menu_search))){
               	imageView.setImageResource(R.drawable.ic_search);
               }else if(gridValues[position].equals(context.getResources().getString(R.string.menu_help))){
               	imageView.setImageResource(R.drawable.ic_help);
               }else if (gridValues[position].equals(context.getResources().getString(R.string.website))) {
	                imageView.setImageResource(R.drawable.ic_language);
	            }

	        return gridView;
	    }

	@Override
	public int getCount() {
		return gridValues.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	

}
