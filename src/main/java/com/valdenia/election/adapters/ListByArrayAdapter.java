/*
 * Shows one list row per CountByBean, with its value and its total voter count. getView inflates
 * the row layout given by resource id when no recycled row is passed, then fills two KTBTextView
 * fields. getVoterBean gives callers direct access to the same backing list.
 */
package com.valdenia.election.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdenia.election.model.CountByBean;
import com.valdenia.election.views.KTBTextView;

import java.util.List;

import nashik.uddhav.nimse.R;

public class ListByArrayAdapter extends ArrayAdapter<CountByBean> {
	private Context c;
    private int id;
    private List<CountByBean> list;
    
    /**
     * The list is kept by reference and also handed to ArrayAdapter, so changes to it affect both
     * getView and the superclass's count.
     */
    public ListByArrayAdapter(Context context, int textViewResourceId, List<CountByBean> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        list = objects;
    }
    public CountByBean getVoterBean(int i){
        return list.get(i);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
        final CountByBean listBy = list.get(position);
        // A null entry leaves the row as inflated or recycled. The count line is the label_total
        // text followed by " : 42" for a count of 42.
        if (listBy != null) {
	        final KTBTextView listByValue = (KTBTextView) v.findViewById(R.id.listByValue);
	        final KTBTextView listByCount = (KTBTextView) v.findViewById(R.id.listByCount);
	        listByValue.setText(listBy.getValue());
	        
	        listByCount.setText(c.getResources().getString(R.string.label_total)+" : "+listBy.getVoterCount());
	        }
        return v;
    }
}
