/*
 * Renders voter rows from BaseVoterBean objects: a color swatch, status marks, the full name and a
 * village, list and serial line. getView reuses recycled rows and resolves the voter's color name
 * as a color resource, falling back to white. BaseActivity supplies the typeface for the marks.
 */
package com.valdenia.election.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.model.BaseVoterBean;
import com.valdenia.election.views.KTBTextView;

import java.util.List;

import nashik.uddhav.nimse.R;

public class VoterArrayAdapter extends ArrayAdapter<BaseVoterBean> {
    private Context c;
    private int id;
    private List<BaseVoterBean> VoterBeans;
    
    public VoterArrayAdapter(Context context, int textViewResourceId, List<BaseVoterBean> objects) {
        // The voterName id tells ArrayAdapter which TextView its default view fills; getView below
        // replaces that default view entirely.
        super(context, textViewResourceId, R.id.voterName,objects);
        c = context;
        id = textViewResourceId;
        VoterBeans = objects;
    }
    public BaseVoterBean getVoterBean(int i){
        return VoterBeans.get(i);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
        BaseVoterBean VoterBean = VoterBeans.get(position);
        if (VoterBean != null) {
        final KTBTextView voterName = (KTBTextView) v.findViewById(R.id.voterName);
        final KTBTextView srn = (KTBTextView) v.findViewById(R.id.srn);
        KTBTextView color = (KTBTextView) v.findViewById(R.id.color);
        KTBTextView mrut = (KTBTextView) v.findViewById(R.id.mrut);
        KTBTextView dubar = (KTBTextView) v.findViewById(R.id.dubar);
        KTBTextView star = (KTBTextView) v.findViewById(R.id.star);
        
        // The color name is lowercased and looked up as a color resource in this package, so "Red"
        // finds R.color.red. getIdentifier returns 0 when there is no such resource, which selects
        // white. getColor must not return null, because toLowerCase runs outside the try.
        int id = c.getResources().getIdentifier(VoterBean.getColor().toLowerCase(), "color",c.getPackageName());
        // A resource that exists but cannot be read as a color also falls back to white, so the
        // row still renders.
        try{
	        if (id != 0) {
	        	color.setBackgroundColor(c.getResources().getColor(id));
	        }else{
	        	color.setBackgroundColor(c.getResources().getColor(R.color.white));
	        }
        }catch(Exception e){
        	color.setBackgroundColor(c.getResources().getColor(R.color.white));
        }
        mrut.setText(VoterBean.getMrut());
        dubar.setText(VoterBean.getDubar());
        star.setText(VoterBean.getPrabhavshali());
        
        // Only the two mark fields get the custom typeface; star and the name keep the layout's
        // font.
        mrut.setTypeface(BaseActivity.getRajyogTypeface());
        dubar.setTypeface(BaseActivity.getRajyogTypeface());
        voterName.setText(VoterBean.getSurname()+" "+VoterBean.getName()+" "+VoterBean.getFatherHusbandName());
        // For example, village V, list 12 and serial 340 give "V(12) : 340".
        srn.setText(VoterBean.getVillage()+"("+VoterBean.getYadino()+") : "+VoterBean.getSrNo());
        }
        return v;
    }
}
