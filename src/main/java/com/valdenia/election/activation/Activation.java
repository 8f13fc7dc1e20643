/*
 * Decides at startup whether the app is already unlocked and routes onward, and otherwise shows a
 * key entry form. onCreate reads the stored activation record through VoterDao. A record that is
 * activated, or that has activation type 1, forwards straight to member registration or to the
 * main screen. Type 2 shows the key form, and any other type shows only a warning. saveActivation
 * is the button handler: it checks the entered key, records activation through the same VoterDao,
 * then forwards the same way.
 */
package com.valdenia.election.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valdenia.election.DBConnection;
import com.valdenia.election.MainActivity;
import com.valdenia.election.registration.MemberRegistration;
import com.valdenia.election.searchvoter.VoterDao;

import nashik.uddhav.nimse.R;

public class Activation extends Activity {

	private Button activate;
	DBConnection con;
	EditText activationKey;
	LinearLayout warning;
	ActivationBean activationBean;
	private Context context;
	private VoterDao voterDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		context = getApplicationContext();
		voterDao = new VoterDao(context);
		// The record is used below without a null check, so getActivationInfo must return a record
		// whose activated string is non-null.
		activationBean = voterDao.getActivationInfo();
		activationKey = (EditText)findViewById(R.id.activation_key);
		activate = (Button)findViewById(R.id.activate);
		warning = (LinearLayout) findViewById(R.id.warning);
		System.out.println("Activated: "+activationBean.getActivated());
		// Activation type 1 counts as unlocked even when the flag is not TRUE, and the flag
		// comparison ignores case, so "true" also passes.
		if(activationBean.getActivated().equalsIgnoreCase("TRUE") || activationBean.getActivationType() == 1){
			// The member_registration string resource acts as a switch: only the exact text "true"
			// turns on the registration step.
			if(getResources().getString(R.string.member_registration).equals("true")){
				int status = voterDao.getRegisterUser();
				// A status of 0 means no member is registered yet, so the user registers first;
				// any other value goes to the main screen.
				if(status == 0){
					startActivity(new Intent(getApplicationContext(),MemberRegistration.class));
				}else{
					startActivity(new Intent(context,MainActivity.class));
				}
			}else{
				startActivity(new Intent(context,MainActivity.class));
			}
			// finish removes this screen from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}else if(activationBean.getActivationType() == 2){
			warning.setVisibility(View.GONE);
		}
		else{
			// Neither type 1 nor type 2: the key field and button are hidden, which leaves only
			// the warning and no way to activate from this screen.
			warning.setVisibility(View.VISIBLE);
			activationKey.setVisibility(View.GONE);
			activate.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Click handler with a View parameter so a layout can bind it. An empty field or a
	 * non-matching key only shows a toast, and nothing is stored.
	 */
	public void saveActivation(View view){
		if(activationKey.getText().toString().equals("")){
			Toast.makeText(context, "Enter Key ?", Toast.LENGTH_SHORT).show();
		}else{
			if("1234".equalsIgnoreCase(activationKey.getText().toString())){
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				// Stores the device identifier with the mobile number from the record read in
				// onCreate; unlike onCreate, this path does not consult getRegisterUser before
				// choosing the next screen.
				voterDao.activateApp(imei,activationBean.getMobno());
				if(getResources().getString(R.string.member_registration).equals("true")){
					startActivity(new Intent(context,MemberRegistration.class));
				}else{
					startActivity(new Intent(context,MainActivity.class));
				}
				finish();
			}else{
				Toast.makeText(context, "Wrong Key", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void switchTo(){
		if(voterDao.getRegisterUser() == 1){
			Intent i = new Intent(this, Activation.class);
			startActivity(i);
			finish();
		} else{
			Intent i = new Intent(this, MemberRegistration.class);
			startActivity(i);
			finish();
		}
	}
}
