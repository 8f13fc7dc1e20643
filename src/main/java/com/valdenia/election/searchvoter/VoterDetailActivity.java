/*
 * Shows one voter's record, loaded by the "id" intent extra, and lets the user edit some of its
 * fields. Each edit is written through VoterDao.updateColumn and mirrored into the in-memory
 * VoterBean so displayVoter can redraw from it. onCreate binds the views, registers listeners,
 * loads the voter and the color and cast lookup lists, then calls displayVoter; the lists must
 * load first because displayVoter and the pickers read them. Several edits add extras to one
 * shared returnIntent and call setResult with RESULT_FIRST_USER, so the caller gets every extra
 * gathered before this screen closes.
 */
package com.valdenia.election.searchvoter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.model.VoterBean;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

import org.apache.http.NameValuePair;

public class VoterDetailActivity extends BaseActivity {
	/**
	 * Request codes told apart in onActivityResult; PICK_COLOR is also used when opening the
	 * search list, so results from that screen arrive under it.
	 */
	private static final int PICK_CONTACT = 1;
	private static final int PICK_COLOR = 2;		
	private TextView voterName, srNo, village_yadino, age_sex, voterAddress, voterCard, votingCenter, phoneMumber;
	private Button color,cast,buttonRepeatedVote;
	private VoterBean voterBean;
	public VoterDao voterDao;
	private ToggleButton toggleStarVoter,votedToggle;
	private String langPref;
	private String id= "";
	/**
	 * Shared across edits, so extras pile up and every setResult call sends the whole set gathered
	 * so far.
	 */
	private Intent returnIntent;
	/**
	 * Lookup pairs: the name is the key stored in the voter row and compared with the bean, and
	 * the value is the label shown on buttons.
	 */
	private ArrayList<NameValuePair> colors,casts;
	private RadioButton mrutYes, mrutNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voter_detail1);
		setTypeFace();
		setActionBarTitle(getResources().getString(R.string.label_voter_detail),R.layout.titleview);
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		voterDao = new VoterDao(getApplicationContext());
		langPref = getLanuagePrefix(getApplicationContext());
		returnIntent = new Intent();
		voterName = (TextView) findViewById(R.id.voterName);
		srNo = (TextView) findViewById(R.id.srNo);
		village_yadino = (TextView) findViewById(R.id.village_yadino);
		age_sex = (TextView) findViewById(R.id.age_sex);
		voterAddress = (TextView) findViewById(R.id.voterAddress);
		voterCard = (TextView) findViewById(R.id.voterCard);
		votingCenter = (TextView) findViewById(R.id.votingCenter);
		phoneMumber = (TextView) findViewById(R.id.phoneMumber);
		
		color = (Button) findViewById(R.id.color);
		cast = (Button) findViewById(R.id.cast);
		buttonRepeatedVote = (Button) findViewById(R.id.buttonRepeatedVote);
		mrutYes = (RadioButton)findViewById(R.id.mrutYes);
		mrutNo = (RadioButton)findViewById(R.id.mrutNo);
		toggleStarVoter = (ToggleButton)findViewById(R.id.toggleStarVoter);
		
		// The cast button is shown only when this resource string is exactly "true"; any other
		// value hides it.
		if(getResources().getString(R.string.show_cast_module).equals("true"))
			cast.setVisibility(View.VISIBLE);
		else
			cast.setVisibility(View.GONE);
		
		// Fires on programmatic changes too, so the setChecked calls in displayVoter can run
		// changeMrut and write the flag back. Only mrutYes is listened to, and changeMrut reads
		// its state, so one switch between the pair gives one write.
		mrutYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {
	        	changeMrut(null);
	        }
	    });
		
		votedToggle = (ToggleButton)findViewById(R.id.votedToggle);
		// Can only fire after voterBean is loaded, since its first possible trigger is setChecked
		// inside displayVoter; it writes "Voted" or "Non_Voted" to both the store and the bean.
		votedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if(isChecked)
	        		voterDao.updateColumn(voterBean.getId(), "voted", "Voted");
	        	else
	        		voterDao.updateColumn(voterBean.getId(), "voted", "Non_Voted");
	        	voterBean.setVoted(isChecked ? "Voted" : "Non_Voted");
	        }
	    });
		// Must come before displayVoter and before any listener fires, since both dereference
		// voterBean.
		voterBean = voterDao.getVoterInfo(id);
		
		colors = voterDao.getColors();
		casts = voterDao.getCast();
		displayVoter();
		
	}

	/**
	 * Copies bean fields into the views. The repeated-vote button is only hidden here and never
	 * shown again, and the star and voted toggles are only switched on, never off, so calling this
	 * again after an edit leaves those three as they were.
	 */
	private void displayVoter(){
		voterName.setText(new StringBuilder().append(voterBean.getSurname()).append(" ").append(voterBean.getName()).append(" ").append(voterBean.getFatherHusbandName()).toString());
		srNo.setText(voterBean.getSrNo());
		village_yadino.setText(new StringBuilder().append(voterBean.getVillage()).append(" ( ").append(voterBean.getYadino()).append(" ) ").toString());
		age_sex.setText(new StringBuilder().append(voterBean.getAge()).append(" ").append(voterBean.getSex()).toString());
		voterAddress.setText(voterBean.getAddress());
		voterCard.setText(voterBean.getVcardid());
		votingCenter.setText(voterBean.getBoothAddress());
		phoneMumber.setText(voterBean.getMobno());
		
		// Any value other than this marker, including an empty string, selects mrutNo.
		if(voterBean.getMrut().equals("ú")){
			mrutYes.setChecked(true);
			mrutNo.setChecked(false);
		}
		else{
			mrutYes.setChecked(false);
			mrutNo.setChecked(true);
		}
		
		if(!voterBean.getDubar().equals("ý")){
			buttonRepeatedVote.setVisibility(View.GONE);
		}
		if(voterBean.getPrabhavshali().equals("*"))
			toggleStarVoter.setChecked(true);
		
		//voted
		if(voterBean.getVoted().equals("Voted"))
			votedToggle.setChecked(true);
		
		// For the pair whose key matches, the lower-cased key names a color resource; for example,
		// key "Red" looks up R.color.red, which tints the button, while the pair's value becomes
		// its label. With no match the button stays unchanged.
		for(int i=0;i<colors.size(); i++){
			if(colors.get(i).getName().equals(voterBean.getColor())){
				int id = getResources().getIdentifier(voterBean.getColor().toLowerCase(), "color", getPackageName());
				color.setBackgroundColor(getResources().getColor(id ));
				color.setText(colors.get(i).getValue());
			}
		}
		
		for(int i=0;i<casts.size(); i++){
			if(casts.get(i).getName().equals(voterBean.getCastid())){
				cast.setText(casts.get(i).getValue());
			}
		}
		
		
	}
	
	public void changePhoneNumber(View view){
		// Opens a contact picker limited to phone entries; the chosen row comes back in
		// onActivityResult under PICK_CONTACT.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,Uri.parse("content://contacts"));
		contactPickerIntent.setType(Phone.CONTENT_TYPE);
		startActivityForResult(contactPickerIntent, PICK_CONTACT);
	}
	
	/**
	 * For a picked contact, reads the number column of the first row and hands it to
	 * updatePhonenumber; a cancelled pick is ignored. Under PICK_COLOR, a returned "color" extra
	 * that matches a known key updates only the bean and the button, not the store, and adds
	 * "refresh" to this screen's own result.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);
	
	    switch (reqCode) {
	    case (PICK_CONTACT): 
	        if (resultCode == RESULT_OK) {
	            Uri contactData = data.getData();
	            String[] projection = { Phone.NUMBER } ;
	            @SuppressWarnings("deprecation")
				Cursor c = getContentResolver().query(contactData,projection, null, null, null);
	            if (c.moveToFirst()) {
	            	int column = c.getColumnIndex(Phone.NUMBER);
	                String number = c.getString(column);
	                updatePhonenumber(number);
	            }
	            // Closed whether or not a row was found.
	            c.close();
	        }
	        break;
	    case (PICK_COLOR):
	    	if(data!=null){
	    		String colorName = data.getStringExtra("color");
	    		if(colorName!=null){
	    			voterBean.setColor(colorName);
	    			for(int i=0;i<colors.size(); i++){
	    				if(colors.get(i).getName().equals(voterBean.getColor())){
	    					int id = getResources().getIdentifier(voterBean.getColor().toLowerCase(), "color", getPackageName());
	    					color.setBackgroundColor(getResources().getColor(id ));
	    					color.setText(colors.get(i).getValue());
	    					returnIntent.putExtra("refresh", "refresh");		
		    				setResult(RESULT_FIRST_USER, returnIntent);
	    				}
	    			}
	    		}
	    	}
	    	break;
	    default:
	    	break;
	     }
	   
	}
	
	/**
	 * Stores the marker string when mrutYes is checked and an empty string otherwise, in the
	 * store, the bean and the "mrut" result extra. The View argument is not read, which lets the
	 * radio listener pass null.
	 */
	public void changeMrut(View v){
		System.out.println("ChangeMrut : "+mrutYes.isChecked());
		String mrut ="";
		if(mrutYes.isChecked())
			mrut = "ú";
		voterDao.updateColumn(voterBean.getId(), "mrut", mrut);
		voterBean.setMrut(mrut);
		returnIntent.putExtra("mrut", mrut);		
		setResult(RESULT_FIRST_USER, returnIntent);
	}
	
	public void changePhoneNumber1(View view){
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Mobile Number");
		// Prefilled with the current number and limited to a numeric keyboard. Ok passes the text,
		// possibly empty, to updatePhonenumber; Cancel does nothing.
		final EditText number = new EditText(this);
		number.setInputType(InputType.TYPE_CLASS_NUMBER);
		number.setText(voterBean.getMobno());
		alert.setView(number);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String p = number.getText().toString();
				updatePhonenumber(p);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});
		alert.show();
		
	}
	
	/**
	 * Builds a dialog with one button per color pair, tinted by the same resource lookup as
	 * displayVoter. A tap stores the key, redraws and returns the key in the "color" extra. The
	 * dialog is created before the loop so each listener can dismiss it.
	 */
	public void changeColor(View view){
		   
		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		  final AlertDialog alertDialog = alertDialogBuilder.create();

		 		  
		  LinearLayout ll =new LinearLayout(this);
		  ll.setOrientation(LinearLayout.VERTICAL);
		  ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		  
		  for(int i =0;i<colors.size();i++)
		  {
			  
			  final NameValuePair c = colors.get(i);
			  Button b = new Button(this);
			  b.setText(c.getValue());
			  b.setTypeface(getTypeface());
			  int id = getResources().getIdentifier(c.getName().toLowerCase(), "color", getPackageName());
			  b.setBackgroundColor(getResources().getColor(id ));
			  
			  
			  b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
					// The store is written before the bean and the redraw, so the button shows the
					// key just saved.
					voterDao.updateColumn(voterBean.getId(), "color", c.getName());
					voterBean.setColor(c.getName());
					alertDialog.dismiss();
					
					displayVoter();
					
					returnIntent.putExtra("color", c.getName());		
					setResult(RESULT_FIRST_USER, returnIntent);
					
				}
			});
			  
			  ll.addView(b);
		  }
		  alertDialog.setView( ll);	  	  
		  alertDialog.show();
	  }
	
	/**
	 * Same picker pattern for cast, inside a ScrollView so a long list can scroll. A tap writes
	 * castid, updates both cast fields in the bean and redraws, but sets no result extra.
	 */
	public void changeCast(View view){
		  
		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		  final AlertDialog alertDialog = alertDialogBuilder.create();

		  ScrollView sv = new ScrollView(this);
		  sv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		  
		  LinearLayout ll =new LinearLayout(this);
		  ll.setOrientation(LinearLayout.VERTICAL);
		  ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		  
		  for(int i =0;i<casts.size();i++)
		  {
			  
			  final NameValuePair c = casts.get(i);
			  Button b = new Button(this);
			  b.setText(c.getValue());
			  b.setTypeface(getTypeface());
			  b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
					voterDao.updateColumn(voterBean.getId(), "castid", c.getName());
					voterBean.setCast(c.getValue());
					voterBean.setCastid(c.getName());
					alertDialog.dismiss();
					displayVoter();	
				}
			});
			  
			  ll.addView(b);
		  }
		  sv.addView(ll);
		  alertDialog.setView( sv);	  	  
		  alertDialog.show();
	  }

	/**
	 * Removes every "+91" occurrence, not only a leading one, then keeps the view, store and bean
	 * in step; for example, "+9100000" becomes "00000".
	 */
	protected void updatePhonenumber(String number) {
		phoneMumber.setText(number.replace("+91", ""));
		voterDao.updateColumn(voterBean.getId(), "mobno", number.replace("+91", ""));
		voterBean.setMobno(number.replace("+91", ""));
	}
	
	/**
	 * Reads the toggle after the click has already flipped it: checked stores "*" and unchecked
	 * stores an empty string, matching the "*" test in displayVoter.
	 */
	public void changeStarVoter(View view){
		String prabhavshali = "";
		if(toggleStarVoter.isChecked())
			prabhavshali = "*";
		returnIntent.putExtra("prabhavshali", prabhavshali);		
		setResult(RESULT_FIRST_USER, returnIntent);
		
		voterDao.updateColumn(voterBean.getId(), "prabhavshali", prabhavshali);
		voterBean.setPrabhavshali(prabhavshali);
	}
	
	/**
	 * An empty number shows a toast; otherwise ACTION_DIAL opens the dialer with the number filled
	 * in, without placing the call.
	 */
	@SuppressLint("InlinedApi")
	public void makeCall(View v){
		if(voterBean.getMobno().equals(""))
			Toast.makeText(getApplicationContext(), "Please Enter Valid Phone Number", Toast.LENGTH_LONG).show();
		else{
			Intent dial = new Intent();
			dial.setAction(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:"+voterBean.getMobno()));
			startActivity(dial);
		}
	}
	
	/**
	 * Builds the message from settings flags (election name off by default, the rest on) and opens
	 * the SMS app addressed to the voter's number. The "from" trailer is kept whole and the body
	 * is cut so both fit the limit: in English, a 400-character body plus an 80-character trailer
	 * makes 480 > 459, so the body keeps its first 379 characters and the total is exactly 459.
	 */
	@SuppressLint("DefaultLocale")
	public void sendSms(View v){
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		String sms="";
		if(settings.getBoolean("sms_election_name", false))
			sms += appInfo.getElectionname()+", ";
		sms += getResources().getString(R.string.hello)+",\n"+voterBean.getSurname().trim()+" "+voterBean.getName();
		if(settings.getBoolean("sms_middle_name", true))
			sms += " "+voterBean.getFatherHusbandName();
		sms += "\n"+getResources().getString(R.string.label_part_number)+"  : "+voterBean.getVillage()+" ( "+voterBean.getYadino()+" ) ";
		sms += "\n"+getResources().getString(R.string.label_voter_srn)+" : "+voterBean.getSrNo();
		String from = "";
		if(settings.getBoolean("sms_Candidate_Name", true))
			from = "\nFrom : "+appInfo.getMembername();
		// The nishani line is added only when its flag is on and a non-empty value is saved.
		if(settings.getBoolean("sms_Nishani", true))
			if(!settings.getString("nishani", "").equals(""))
				from += "\n"+getResources().getString(R.string.nishani)+" : "+settings.getString("nishani", "");
		if(settings.getBoolean("sms_voting_Center", true))
			sms +="\n"+getResources().getString(R.string.label_voting_center)+" : "+voterBean.getBoothAddress();
    	int smslimit ;
    	if(getLanuage(getApplicationContext()).equals("english"))
    		smslimit = 459;
    	else
    		smslimit = 201;
		if( (sms.length()+from.length()) > smslimit){
			sms = sms.substring(0,smslimit-from.length());
		}
		sms+=from;
		sendIntent.putExtra("sms_body",sms);
        sendIntent.putExtra("address", voterBean.getMobno());      
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
	}
	
	/**
	 * Cuts s into chunks of interval characters, with the remainder in the last one: length 10 and
	 * interval 4 give ceil(2.5) = 3 parts of 4, 4 and 2 characters.
	 */
	public String[] splitStringEvery(String s, int interval) {
	    int arrayLength = (int) Math.ceil(((s.length() / (double)interval)));
	    String[] result = new String[arrayLength];

	    int j = 0;
	    int lastIndex = result.length - 1;
	    for (int i = 0; i < lastIndex; i++) {
	        result[i] = s.substring(j, j + interval);
	        j += interval;
	    } //Add the last bit
	    result[lastIndex] = s.substring(j);

	    return result;
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Each constraint fragment starts with "and" and is passed as the "constraint" extra along
	 * with a title. This one matches the same familyid and excludes "0", so a familyid of "0"
	 * matches nothing.
	 */
	public void showFamily(View view){
		String constraint = "and familyid='"+voterBean.getFamilyid()+"' and familyid!='0'";
		startSearchVoterActivity(new StringBuilder().append(getResources().getString(R.string.label_family)).append(" , ").append(voterBean.getSurname()).append(" ").append(voterBean.getName()).append(" ").append(voterBean.getFatherHusbandName()).toString(), constraint);
	}
	
	public void showFamilyByName(View view){
		// The DAO's id list is placed inside in (...), so the search is built from that list
		// alone.
		String constraint = " and v.id in ("+voterDao.getVoterFamily(voterBean.getId(), voterBean.getVillage()) +")";
		startSearchVoterActivity(new StringBuilder().append(getResources().getString(R.string.label_family_by_name)).append(" , ").append(voterBean.getSurname()).append(" ").append(voterBean.getName()).append(" ").append(voterBean.getFatherHusbandName()).toString(), constraint);
	}
	
	public void showRepeatedVoting(View view){
		// langPref is prepended to each column name, and the values go through escapeSql so quotes
		// in names stay inside the literals.
		String constraint = "and "+langPref+"Surname='"+escapeSql(voterBean.getSurname())+"' and "+langPref+"Name='"+escapeSql(voterBean.getName())+"' and "+langPref+"Father_Husband_Name='"+escapeSql(voterBean.getFatherHusbandName())+"'";
		startSearchVoterActivity(new StringBuilder().append(voterBean.getSurname()).append(" ").append(voterBean.getName()).append(" ").append(voterBean.getFatherHusbandName()).toString(), constraint);
	}
	
	public void showVotersOnAddress(View view){
		String constraint = "and "+langPref+"address='"+escapeSql(voterBean.getAddress())+"'";
		startSearchVoterActivity(new StringBuilder().append(getResources().getString(R.string.label_list_by_address)).append(",").append(voterBean.getAddress()).toString() , constraint);
	}
	
	public void showVotersOnCentre(View view){
		// Matches voters with the same assemblyno and yadino, titled with the booth address.
		String constraint = "and assemblyno='"+voterBean.getAssemblyno()+"' and yadino='"+voterBean.getYadino()+"'";
		startSearchVoterActivity(new StringBuilder().append(getResources().getString(R.string.label_list_by_vc)).append(",").append(voterBean.getBoothAddress()).toString(), constraint);
	}
	
	/**
	 * Opens the search list with the title and constraint; the PICK_COLOR code routes its result
	 * to the color branch of onActivityResult.
	 */
	protected void startSearchVoterActivity(String listType, String constraint) {
		Intent i = new Intent(getApplicationContext(),SearchVoterActivity.class);
		i.putExtra("listType", listType);
		i.putExtra("constraint", constraint);
		startActivityForResult(i, PICK_COLOR);
		overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
	}
	
	/**
	 * Shows three icons, each of which calls shareInfo(String) with "sms", "whatsapp" or "email"
	 * and then dismisses the dialog.
	 */
	public void shareInfo(View view){
		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		  
		  final AlertDialog alertDialog = alertDialogBuilder.create();

		  
		  LinearLayout ll =new LinearLayout(this);
		  ll.setOrientation(LinearLayout.VERTICAL);
		  ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  
		  ImageView sms = new ImageView(getApplicationContext());
		  sms.setImageResource(R.drawable.smspng);
		  ll.addView(sms);
		  sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					  shareInfo("sms");
					  alertDialog.dismiss();				
				}
			});
		  
		  ImageView whatsapp = new ImageView(getApplicationContext());
		  whatsapp.setImageResource(R.drawable.whatsapp);
		  ll.addView(whatsapp);
		  whatsapp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					  shareInfo("whatsapp");
					  alertDialog.dismiss();				
				}
			});
		  
		  ImageView email = new ImageView(getApplicationContext());
		  email.setImageResource(R.drawable.gmail);
		  ll.addView(email);
		  email.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					  shareInfo("email");
					  alertDialog.dismiss();				
				}
			});
		  
		  alertDialog.setView( ll);	  	  
		  alertDialog.show();
	}
	
	
	/**
	 * Builds the same text and trimming as sendSms, then picks the channel by type: the SMS app
	 * with the address, a plain-text send limited to the com.whatsapp package through a chooser,
	 * or a mailto view with a fixed subject. Any other type builds the text and sends nothing.
	 */
	@SuppressLint("DefaultLocale")
	public void shareInfo(String type){
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		String sms="";
		if(settings.getBoolean("sms_election_name", false))
			sms += appInfo.getElectionname()+", ";
		sms += getResources().getString(R.string.hello)+",\n"+voterBean.getSurname().trim()+" "+voterBean.getName();
		if(settings.getBoolean("sms_middle_name", true))
			sms += " "+voterBean.getFatherHusbandName();
		sms += "\n"+getResources().getString(R.string.label_part_number)+"  : "+voterBean.getVillage()+" ( "+voterBean.getYadino()+" ) ";
		sms += "\n"+getResources().getString(R.string.label_voter_srn)+" : "+voterBean.getSrNo();
		String from = "";
		if(settings.getBoolean("sms_Candidate_Name", true))
			from = "\nFrom : "+appInfo.getMembername();
		if(settings.getBoolean("sms_Nishani", true))
			if(!settings.getString("nishani", "").equals(""))
				from += "\n"+getResources().getString(R.string.nishani)+" : "+settings.getString("nishani", "");
		if(settings.getBoolean("sms_voting_Center", true))
			sms +="\n"+getResources().getString(R.string.label_voting_center)+" : "+voterBean.getBoothAddress();
		
    	int smslimit ;
    	if(getLanuage(getApplicationContext()).equals("english"))
    		smslimit = 459;
    	else
    		smslimit = 201;
		if( (sms.length()+from.length()) > smslimit){
			sms = sms.substring(0,smslimit-from.length());
		}
		sms+=from;
		
		if(type.equals("sms")){
			sendIntent.putExtra("sms_body",sms);
	        sendIntent.putExtra("address", voterBean.getMobno());      
	        sendIntent.setType("vnd.android-dir/mms-sms");
	        startActivity(sendIntent);
		}
		else
		if(type.equals("whatsapp")){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, sms);
			intent.setPackage("com.whatsapp");
			startActivity(Intent.createChooser(intent, "Share"));
		}
		else
		if(type.equals("email")){
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
			i.putExtra(Intent.EXTRA_SUBJECT, "Voter Information");
			i.putExtra(Intent.EXTRA_TEXT, sms);
			startActivity(i);	
		}
	}
	
}
