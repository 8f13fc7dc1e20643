/*
 * Shared base for the app's action-bar screens. It derives the UI language from the current locale
 * and loads typefaces into static fields that any screen can read. It also builds a custom
 * action-bar title view and persists settings. setTypeFace must run before getTypeface or
 * getRajyogTypeface return anything but null. setActionBarTitle must run before saveSetting,
 * because it is the only place that assigns the preferences editor.
 */
package com.valdenia.election;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenia.election.model.AppInfoBean;
import com.valdenia.election.views.KTBTextView;

import java.util.Locale;

import nashik.uddhav.nimse.R;

public class BaseActivity extends ActionBarActivity {

    public static final String LANG_PREF_ENGLISH = "e";
    public static final String LANG_PREF_MARATHI = "m";
	/**
	 * Held statically so every screen sees the info stored by setAppInfo; it is null until that is
	 * called.
	 */
	protected static AppInfoBean appInfo;

	/**
	 * Static, so fonts loaded by one screen serve all the others until setTypeFace runs again.
	 */
	static Typeface tf, tf1;
	public static SharedPreferences settings;
	public SharedPreferences.Editor e;
	static String LANG_PREF;

	/**
	 * Any locale whose English display name is "French" means English mode; everything else means
	 * Marathi, whatever the device's own language.
	 * changeLanguage in MainActivity relies on this pairing, so both must change together.
	 */
	public static String getLanuage(Context context) {
		Locale local = context.getResources().getConfiguration().locale;
		return (local.getDisplayName(Locale.ENGLISH).equals("French")) ? "english" : "marathi";
	}

	public static AppInfoBean getAppInfo() {
		return appInfo;
	}

	public static void setAppInfo(AppInfoBean appInfo) {
		BaseActivity.appInfo = appInfo;
	}

	/**
	 * Picks the regular face from a different asset file for each language and always reloads the
	 * second face. Both results go to the static fields shared by all screens.
	 */
	public void setTypeFace() {

		if (BaseActivity.getLanuage(getApplicationContext()).equals("marathi")) {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
					"fonts/robotoregular.ttf");
		} else {
			tf = Typeface.createFromAsset(getApplicationContext().getAssets(),
					"fonts/Roboto-Regular.ttf");
		}
		tf1 = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"fonts/rajyog.ttf");

	}

	/**
	 * Same locale test as getLanuage, but returns the one-letter prefix: a French display name
	 * gives "e", and any other locale gives "m".
	 */
	public static String getLanuagePrefix(Context context) {
		Locale local = context.getResources().getConfiguration().locale;
		return (local.getDisplayName(Locale.ENGLISH).equals("French")) ? LANG_PREF_ENGLISH : LANG_PREF_MARATHI;
	}

	public static Typeface getTypeface() {
		return tf;

	}
	public static Typeface getRajyogTypeface() {
		return tf1;

	}

	/**
	 * Every menu item, including the home icon set up in setActionBarTitle, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/**
	 * titleviewWithSms must be a layout resource containing a TextView with id titleview, which
	 * receives the title text.
	 */
	public void setActionBarTitle(String title, int titleviewWithSms) {

		this.getSupportActionBar().setDisplayShowHomeEnabled(true);
		this.getSupportActionBar().setIcon(android.R.drawable.ic_menu_revert);
		this.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_actionbar));
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);

		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(titleviewWithSms, null);

		((TextView) v.findViewById(R.id.titleview)).setText(title);

		// Only subclasses whose class name ends with SearchVoterActivity get a tappable title that
		// opens the full text in a dialog.
		if (this.getClass().getName().endsWith("SearchVoterActivity")) {
			((TextView) v.findViewById(R.id.titleview))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							showTitle(view);
						}
					});
		}

		this.getSupportActionBar().setCustomView(v);

		// The editor is created only here, so saveSetting calls made before this method runs have
		// no editor to write with.
		settings = this.getSharedPreferences("settings", MODE_PRIVATE);
		e = settings.edit();
	}

	/**
	 * view must be a KTBTextView, since its text is read through that cast. The copy is
	 * multi-line, so a long title that is cut off in the bar can be read whole.
	 */
	public void showTitle(View view) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		KTBTextView tv = new KTBTextView(getApplicationContext());
		tv.setText(((KTBTextView) view).getText().toString());
        tv.setSingleLine(false);

		ll.addView(tv);

		alertDialogBuilder
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					// Empty handler: the button only closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(ll);
		alertDialog.show();
	}

	/**
	 * commit writes synchronously on the calling thread before returning.
	 */
	protected void saveSetting(String name, boolean value) {

		e.putBoolean(name, value);
		e.commit();

	}

	protected void saveSetting(String name, String value) {

		e.putString(name, value);
		e.commit();

	}

	protected void print(String str) {

		System.out.println(str);

	}

}
