/*
 * Shows a paged, searchable list of voters read through VoterDao, lets the user open a voter's
 * detail screen, and lets the user bulk-set a colour or cast on the loaded voters. The shared
 * voters list backs the adapter, and each SearchVoterTask appends one page to it, so a new search
 * must clear the list before it runs. When a page has been added, a TotalVoterTask counts all
 * matches and writes the total into the action bar title. EndlessScrollListener asks for the next
 * page while the user scrolls. The colour and cast dialogs write the value to every loaded voter,
 * then start the search again.
 */
package com.valdenia.election.searchvoter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valdenia.election.BaseActivity;
import com.valdenia.election.adapters.VoterArrayAdapter;
import com.valdenia.election.model.BaseVoterBean;
import com.valdenia.election.views.KTBTextView;

import java.util.ArrayList;

import nashik.uddhav.nimse.R;

import org.apache.http.NameValuePair;

public class SearchVoterActivity extends BaseActivity implements
		ActionBar.OnNavigationListener {
	private int titleview;
	private Button cast;

	/**
	 * Loaded from VoterDao.getCast(); each pair's name is the stored cast id and its value is the
	 * button label.
	 */
	private ArrayList<NameValuePair> casts;
	/**
	 * A new instance is made for each new search, so its page counter starts again from zero.
	 */
	private EndlessScrollListener scrl;
	ProgressBar searchProgress;
	int counter = 1;

	/**
	 * Shared by the adapter and both tasks; results are appended, never replaced.
	 */
	public ArrayList<BaseVoterBean> voters;
	private VoterArrayAdapter adapter;
	private SearchVoterTask searchvoterTask;
	private TotalVoterTask totalvoterTask;
	public VoterDao voterDao;

	/**
	 * Passed as the second query argument to every DAO call.
	 */
	public String language = "english";

	private EditText searchString;
	private Button color;
	private Button searchButton;
	/**
	 * Row index and row view from the last item tap; onActivityResult writes returned values back
	 * through them.
	 */
	protected int selectedPosition;
	private View selectedView;
	/**
	 * Each pair's name is both the stored value and, lowercased, the name of a colour resource;
	 * the value is the button label.
	 */
	private ArrayList<NameValuePair> colors;
	private ListView voterListView;

	/**
	 * Intent extras; constraint is the fourth argument of every query, and listType picks the
	 * title and which buttons are shown.
	 */
	private String constraint;
	private String listType;
	private String sms;

	/**
	 * Collects the chosen colour or castid extras across dialogs and is returned with result code
	 * PICK_COLOR.
	 */
	private Intent returnIntent;

	/**
	 * Used as the result code passed to setResult, not as a request code.
	 */
	public static final int PICK_COLOR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_voter);

		setTypeFace();
		voterDao = new VoterDao(getApplicationContext());
		constraint = getIntent().getStringExtra("constraint");
		listType = getIntent().getStringExtra("listType");
		sms = getIntent().getStringExtra("sms");

		if (sms != null && sms.equals("true")) {
			titleview = R.layout.titleview;

		} else {
			titleview = R.layout.titleview;
		}
		setActionBarTitle(getIntent().getStringExtra("listType"), titleview);

		voterListView = (ListView) findViewById(R.id.voterListView);

		searchString = (EditText) findViewById(R.id.searchString);

		searchProgress = (ProgressBar) findViewById(R.id.searchProgress);

		searchButton = (Button) findViewById(R.id.searchButton);
		color = (Button) findViewById(R.id.color);
		cast = (Button) findViewById(R.id.cast);

		voterListView.setVerticalFadingEdgeEnabled(false);

		scrl = new EndlessScrollListener();
		// With online booths, a search starts on every keystroke and the button is hidden;
		// otherwise only the button starts a search.
		if (appInfo.isOnlineBooths()) {
			searchString.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Cleared first because SearchVoterTask appends to the list rather than
					// replacing it.
					voters.clear();
					searchVoter();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			searchButton.setVisibility(View.INVISIBLE);
		}
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voters.clear();
				searchVoter();
			}
		});

		// The adapter holds this same list instance, so rows added to voters show after
		// notifyDataSetChanged.
		voters = new ArrayList<BaseVoterBean>();
		adapter = new VoterArrayAdapter(getApplicationContext(),
				R.layout.search_voter_view, voters);

		voterListView.setAdapter(adapter);

		voterListView.setOnScrollListener(scrl);

		// Initial load of page "1"; arguments are page, language, search text and constraint.
		searchvoterTask = new SearchVoterTask();
		searchvoterTask.execute("1", language, searchString.getText()
				.toString(), constraint);

		// Created but not run, so the first cancelU call in searchVoter has a non-null count task
		// to cancel.
		totalvoterTask = new TotalVoterTask();

		voterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent i = new Intent(view.getContext(),
						VoterDetailActivity.class);
				// The id is sent as a string; request code 1 comes back through onActivityResult.
				i.putExtra("id", "" + voters.get(position).getId());
				startActivityForResult(i, 1);
				SearchVoterActivity.this.overridePendingTransition(
						R.anim.slide_out, R.anim.slide_in);
				selectedView = view;
				selectedPosition = position;
			}
		});
		returnIntent = new Intent();

		colors = voterDao.getColors();
		// The listType extra must be present, or contains throws; the colour button is shown only
		// for family lists.
		if (listType
				.contains(getResources().getString(R.string.label_family_by_name))
				|| listType.contains(getResources().getString(
						R.string.label_family))) {
			color.setVisibility(View.VISIBLE);
			color.setText(getResources().getString(
					R.string.label_voter_family_color));
		}

		casts = voterDao.getCast();
		if (listType.contains(getResources().getString(
				R.string.label_family))) {
			// The show_cast_module string resource, compared with "true", switches the cast button
			// on or off.
			if (getResources().getString(R.string.show_cast_module)
					.equals("true")) {
				cast.setVisibility(View.VISIBLE);
			} else {
				cast.setVisibility(View.GONE);
			}
			cast.setText(getResources().getString(
					R.string.label_voter_family_cast));

		}

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// selectedView and selectedPosition are the row tapped last, set in the item click handler
		// before the detail screen opens. Each returned extra updates both that row's view and its
		// bean. After the screen is recreated there is no such row, and the reloaded list already
		// shows the stored values.
		super.onActivityResult(reqCode, resultCode, data);

		if (data != null) {

			String color = data.getStringExtra("color");

			if (color != null && selectedView != null) {
				// The returned name must match a colour resource, e.g. "Red" resolves to
				// R.color.red; getIdentifier gives 0 when there is no match, and getColor then
				// throws.
				int id = getResources().getIdentifier(color.toLowerCase(), "color",
				        getPackageName());
				
				System.out.println(id);
				
				((KTBTextView) selectedView.findViewById(R.id.color))
						.setBackgroundColor(getResources().getColor(id));
				voters.get(selectedPosition).setColor(color);
			}

			String mrut = data.getStringExtra("mrut");
			if (mrut != null && selectedView != null) {
				((KTBTextView) selectedView.findViewById(R.id.mrut))
						.setText(mrut);
				voters.get(selectedPosition).setMrut(mrut);
			}
			String prabhavshali = data.getStringExtra("prabhavshali");
			if (prabhavshali != null && selectedView != null) {
				((KTBTextView) selectedView.findViewById(R.id.star))
						.setText(prabhavshali);
				voters.get(selectedPosition).setPrabhavshali(prabhavshali);

			}

			// Any refresh value closes this screen and opens a new total list; only listType is
			// passed, so the new screen has no constraint or sms extra.
			String refresh = data.getStringExtra("refresh");
			if (refresh != null) {
				finish();
				Intent i = new Intent();
				i.setClass(getApplicationContext(), SearchVoterActivity.class);
				i.putExtra("listType",
						getResources().getString(R.string.label_total_list));
				startActivity(i);
				SearchVoterActivity.this.overridePendingTransition(
						R.anim.slide_out, R.anim.slide_in);
			}

		}

	}

	/**
	 * Shows the current (usually just cleared) list, installs a new scroll listener so paging
	 * starts over, marks the running task as cancelled, then loads page 1 with the current text.
	 */
	protected void searchVoter() {

		adapter.notifyDataSetChanged();
		// Setting the scroll Listener
		scrl = new EndlessScrollListener();
		voterListView.setOnScrollListener(scrl);
		if (searchvoterTask != null)
			searchvoterTask.cancelU();
		searchvoterTask = new SearchVoterTask();
		searchvoterTask.execute("1", language, searchString.getText()
				.toString(), constraint);

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Returns false, so no navigation selection is handled here.
		return false;
	}

	/**
	 * Arguments are page number, language, search text and constraint; the page rows are kept in
	 * voterst, and the returned string is unused.
	 */
	private class SearchVoterTask extends AsyncTask<String, Void, String> {

		private ArrayList<BaseVoterBean> voterst;
		/**
		 * A flag checked after the delay and again in onPostExecute; AsyncTask.cancel is never
		 * called.
		 */
		private boolean cancel;

		@Override
		protected String doInBackground(String... urls) {

			String response = "";
			try {
				// A cancelU call during this one-second wait skips the query, so fast typing runs
				// only the last search.
				Thread.sleep(1000);
				// When cancelled, voterst stays null and onPostExecute adds nothing.
				if (!cancel)
					voterst = voterDao.getVoters(urls[0], urls[1], urls[2],
							urls[3]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		public void cancelU() {
			cancel = true;
			setActionBarTitle(
					getResources().getString(R.string.label_total) + " : "
							+ "..." + " , "
							+ getIntent().getStringExtra("listType"),
					titleview);
			totalvoterTask.cancelU();

		}

		@Override
		protected void onPreExecute() {
			searchProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(String result) {

			if (!cancel) {
				voters.addAll(voterst);
				adapter.notifyDataSetChanged();
				searchProgress.setVisibility(View.INVISIBLE);

				// Counting starts only after a page is shown, and a new task is made each time
				// because an AsyncTask runs once.
				totalvoterTask = new TotalVoterTask();
				totalvoterTask.execute("1", language, searchString.getText()
						.toString(), constraint);
			}
		}
	}

	/**
	 * Counts all voters that match the same arguments and shows that count in the action bar
	 * title.
	 */
	private class TotalVoterTask extends AsyncTask<String, Void, String> {

		private int totalVoters;
		private boolean cancel;

		@Override
		protected String doInBackground(String... urls) {

			String response = "";
			try {
				totalVoters = voterDao.getTotalVoters(urls[0], urls[1],
						urls[2], urls[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		public void cancelU() {
			// Stops only the title update; a query that has already started still runs.
			cancel = true;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			if (!cancel) {
				setActionBarTitle(
						getResources().getString(R.string.label_total) + " : "
								+ totalVoters + " , "
								+ getIntent().getStringExtra("listType"),
						titleview);
			}

		}
	}

	/**
	 * Shows the full text of the tapped view in a dialog as multiple lines; the view must be a
	 * KTBTextView or the cast throws.
	 */
	@Override
	public void showTitle(View view) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		KTBTextView tv = new KTBTextView(getApplicationContext());
		tv.setText(((KTBTextView) view).getText().toString());
		tv.setSingleLine(false);
		ll.addView(tv);

		// The Ok handler is empty; the dialog closes by itself when a dialog button is pressed.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alertDialog.setView(ll);
		alertDialog.show();

	}

	/**
	 * Shows one button per colour, with that colour as its background; a tap writes the colour to
	 * every voter loaded so far, not to unloaded pages.
	 */
	public void changeColor(View view) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		for (int i = 0; i < colors.size(); i++) {
			final NameValuePair c = colors.get(i);
			final Button b = new Button(this);
			b.setText(c.getValue());
			b.setTypeface(getTypeface());
			int id = getResources().getIdentifier(c.getName().toLowerCase(), "color",
			        getPackageName());
			b.setBackgroundColor(getResources()
					.getColor(id));
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Joins the loaded ids with commas, e.g. ids 12 and 15 give "12,", "15," and
					// then "12,15" once the last comma is removed; an empty list gives "".
					StringBuilder kutumbIds = new StringBuilder();
					for (BaseVoterBean voter : voters) {
						kutumbIds.append(voter.getId()).append(",");
					}
					String s = "";
					if (kutumbIds.length() > 0)
						s = kutumbIds.substring(0, kutumbIds.length() - 1);
					Log.d("Kutumb No s : ", s.toString());
					voterDao.updateColumn(s, "color", c.getName());
					// Cleared before searchVoter so the reloaded rows show the new colour without
					// duplicates.
					voters.clear();
					searchVoter();
					returnIntent.putExtra("color", c.getName());
					// The chosen colour goes back to the caller as the "color" extra with result
					// code PICK_COLOR.
					setResult(PICK_COLOR, returnIntent);

					alertDialog.dismiss();

				}
			});
			ll.addView(b);
		}

		alertDialog.setView(ll);
		alertDialog.show();

	}

	/**
	 * Works like changeColor but writes the castid column and shows plain buttons inside a
	 * ScrollView so a long cast list can scroll.
	 */
	public void changeCast(View view) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		for (int i = 0; i < casts.size(); i++) {
			final NameValuePair c = casts.get(i);
			final Button b = new Button(this);
			b.setText(c.getValue());
			b.setTypeface(getTypeface());

			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StringBuilder kutumbIds = new StringBuilder();
					for (BaseVoterBean voter : voters) {
						kutumbIds.append(voter.getId()).append(",");
					}
					String s = "";
					if (kutumbIds.length() > 0)
						s = kutumbIds.substring(0, kutumbIds.length() - 1);
					Log.d("Kutumb No s : ", s.toString());
					voterDao.updateColumn(s, "castid", c.getName());
					voters.clear();
					searchVoter();
					returnIntent.putExtra("castid", c.getName());
					setResult(PICK_COLOR, returnIntent);
					Toast.makeText(getApplicationContext(),"Cast set successfully!",
							Toast.LENGTH_LONG).show();

					alertDialog.dismiss();

				}
			});
			ll.addView(b);
		}

		sv.addView(ll);

		alertDialog.setView(sv);
		alertDialog.show();

	}

	/**
	 * Counts pages by growth in the adapter's row count, and asks for the next page while fewer
	 * than visibleThreshold rows are left below the visible ones.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		// How many more items we need before we load.
		private int visibleThreshold = 150;
		// The current offset value. Updated whenever new items are loaded
		private int currentPage = 0;
		// The item count after the last load.
		private int previousTotal = 0;
		// True if we are still waiting for the last set of data to load.
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		/**
		 * Lets a caller set the threshold instead of the default 150.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// If it's still loading, we check to see if the dataset count has
			// changed, if so we conclude it has finished loading and update the
			// current page number
			// and total item count.
			if (loading) {
				// loading starts true, so the first page's rows count as page 1. Example: the
				// count goes from 0 to 50, currentPage becomes 1, and with 10 visible rows 50 - 10
				// <= 150 + 0 at once requests page 2.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					// If a page brings no rows, the count does not grow, loading stays true and no
					// further page is requested.
					currentPage++;
				}
			}

			// If it isn't currently loading, we check to see if we have reached
			// the visibleThreshold and need to reload more data.
			// If we do need to reload some more data, we start a search task
			// for the next page.
			if (!loading
					&& totalItemCount - visibleItemCount <= (visibleThreshold + firstVisibleItem)) {
				// Stored in the shared field, so a later searchVoter cancels this page load too.
				searchvoterTask = new SearchVoterTask();
				searchvoterTask.execute("" + (currentPage + 1), language, searchString
								.getText().toString(), constraint);

				// Blocks further requests until the row count grows.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

}
