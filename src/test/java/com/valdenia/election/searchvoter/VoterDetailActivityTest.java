/*
 * Checks the voter detail screen against the voters seeded by SearchVoterActivityTest.voters. It
 * covers the shown fields, edits written to the voters table and passed back to the list row, and
 * the call, SMS and share intents with a message shaped by the 'settings' preferences. It also
 * covers the related lists the screen opens. Each related list is followed by building
 * SearchVoterActivity from the intent the detail screen started for a result; that class's helpers
 * then wait and read the ids or title. Preferences written through settings() stay in place for
 * the rest of a test.
 */
package com.valdenia.election.searchvoter;

import static com.valdenia.election.searchvoter.SearchVoterActivityTest.colour;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.ids;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.list;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.pick;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.q;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.text;
import static com.valdenia.election.searchvoter.SearchVoterActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.valdenia.election.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class VoterDetailActivityTest {

	@Before
	public void data() {
		SearchVoterActivityTest.voters();
	}

	@After
	public void drain() {
		AppTestSupport.drainTasks();
	}

	/**
	 * Passes the voter id as a string extra, the same extra a list row tap sends.
	 */
	static VoterDetailActivity detail(String id) {
		return Robolectric.buildActivity(VoterDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VoterDetailActivity.class).putExtra("id", id)).setup().get();
	}

	/**
	 * Builds the list screen the given activity last started for a result and waits until it has
	 * loaded.
	 */
	static SearchVoterActivity next(Activity a) {
		return list(shadowOf(a).getNextStartedActivityForResult().intent);
	}

	/**
	 * Joins the texts of the given view ids with '|' in argument order, so one assertion can check
	 * many fields.
	 */
	static String texts(Activity a, int... ids) {
		String s = "";
		for (int id : ids)
			s += (s.isEmpty() ? "" : "|") + text(a.getWindow().getDecorView(), id);
		return s;
	}

	/**
	 * The view must be a CompoundButton, such as a toggle or radio button, or the cast fails.
	 */
	static boolean on(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * Returns an editor for the 'settings' preferences the message is built from; callers must
	 * commit it before building the screen.
	 */
	static SharedPreferences.Editor settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
	}

	@Test
	public void detailShowsTheVoterWithBoothAddressColourCastAndMarkers() {
		// Voter 1 is seeded with every marker, colour green, castid 2, a mobile number and voted,
		// so the colour, cast and phone fields are filled and every toggle is on.
		VoterDetailActivity d = detail("1");
		assertEquals("म-Patil म-Ram म-Shankar|1|म-Shivaji Nagar ( 1 ) |21 M|म-Lane 1|MH1001|जिल्हा परिषद शाळा खोली १"
				+ "|9822000001|समर्थक|माळी", texts(d, R.id.voterName, R.id.srNo, R.id.village_yadino, R.id.age_sex,
						R.id.voterAddress, R.id.voterCard, R.id.votingCenter, R.id.phoneMumber, R.id.color, R.id.cast));
		assertEquals(d.getResources().getColor(R.color.green), colour(d.getWindow().getDecorView()));
		assertTrue(on(d, R.id.mrutYes) && on(d, R.id.votedToggle) && on(d, R.id.toggleStarVoter));
		// The repeated-vote button shows for voter 1, which has a dubar value, and is gone for
		// voter 2, which has none.
		assertEquals(View.VISIBLE, d.findViewById(R.id.buttonRepeatedVote).getVisibility());

		VoterDetailActivity other = detail("2");
		// Voter 2 is red with no castid, so its cast reads as not chosen and every toggle is off.
		assertEquals("विरोधक|निवडलेली नाही", texts(other, R.id.color, R.id.cast));
		assertFalse(on(other, R.id.mrutYes) || on(other, R.id.votedToggle) || on(other, R.id.toggleStarVoter));
		assertEquals(View.GONE, other.findViewById(R.id.buttonRepeatedVote).getVisibility());
	}

	@Test
	public void editsAreWrittenAndHandedBackToTheListRow() {
		SearchVoterActivity a = SearchVoterActivityTest.totalList();
		ListView lv = (ListView) a.findViewById(R.id.voterListView);
		View row = lv.getChildAt(0);
		lv.performItemClick(row, 0, 0);
		// The request intent is kept so the detail screen's result can be handed back to the list
		// later.
		Intent di = shadowOf(a).getNextStartedActivityForResult().intent;
		VoterDetailActivity d = Robolectric.buildActivity(VoterDetailActivity.class, di).setup().get();
		// Clearing mrut, voted and the star and then picking colour 3 and cast 4 are each written
		// at once. The query shows mrut and prabhavshali empty, voted as Non_Voted, colour red and
		// castid 4.
		d.findViewById(R.id.mrutNo).performClick();
		d.findViewById(R.id.votedToggle).performClick();
		d.findViewById(R.id.toggleStarVoter).performClick();
		d.findViewById(R.id.color).performClick();
		pick(3);
		d.findViewById(R.id.cast).performClick();
		pick(4);
		assertEquals("|Non_Voted||red|4", q("select mrut||'|'||voted||'|'||prabhavshali||'|'||color||'|'||castid"
				+ " from voters where id=1"));

		// A number typed with the +91 prefix is stored without it. The main looper is idled so the
		// work behind the positive button finishes before the check.
		d.changePhoneNumber1(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("+919822000002");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9822000002", q("select mobno from voters where id=1"));

		// The contact picker asks for a phone-type item. The cursor set for the returned data URI
		// reads '+919822000009' from every column, and that number is both shown and stored
		// without the prefix.
		d.changePhoneNumber(null);
		ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
		Uri contact = Uri.parse("content://com.android.contacts/data/9");
		shadowOf(d.getContentResolver()).setCursor(contact, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return 0;
			}

			public String getString(int column) {
				return "+919822000009";
			}

			public void close() {
			}
		});
		shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals("9822000009|9822000009", texts(d, R.id.phoneMumber) + "|" + q("select mobno from voters where id=1"));

		// Passing the detail screen's result to the list updates the tapped row in place: its
		// markers are cleared, its colour marker is red and the bean's colour is red.
		shadowOf(a).receiveResult(di, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("|", text(row, R.id.mrut) + "|" + text(row, R.id.star));
		assertEquals(a.getResources().getColor(R.color.red), colour(row));
		assertEquals("red", a.voters.get(0).getColor());
	}

	@Test
	public void callSmsAndShareCarryTheMessageBuiltFromTheSettings() {
		// With these settings the message includes the election name, leaves out the middle name
		// and ends with the nishani.
		settings().putBoolean("sms_election_name", true).putBoolean("sms_middle_name", false)
				.putString("nishani", "पतंग").commit();
		VoterDetailActivity none = detail("2");
		// Voter 2 has no mobile number, so a call only shows a toast and starts no activity.
		none.makeCall(null);
		assertEquals("Please Enter Valid Phone Number", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(none).getNextStartedActivity());

		VoterDetailActivity d = detail("1");
		d.makeCall(null);
		assertEquals("tel:9822000001", shadowOf(d).getNextStartedActivity().getDataString());
		String sms = "महानगरपालिका निवडणूक २०२६, नमस्कार,\nम-Patil म-Ram\nभाग क्रमांक  : म-Shivaji Nagar ( 1 ) \n"
				+ "अनुक्रमांक : 1\nमतदान केंद्र : जिल्हा परिषद शाळा खोली १\nFrom : आशा पाटील\nनिशाणी : पतंग";
		// The SMS intent carries the built message as sms_body and the voter's number as address.
		d.sendSms(null);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(sms + "|9822000001", i.getStringExtra("sms_body") + "|" + i.getStringExtra("address"));

		// Share item 1 wraps a send intent for one messaging package inside the started intent's
		// EXTRA_INTENT. Item 2 starts a mailto intent carrying the same text.
		d.shareInfo((View) null);
		pick(1);
		Intent whatsapp = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp|" + sms, whatsapp.getPackage() + "|" + whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		d.shareInfo((View) null);
		pick(2);
		i = shadowOf(d).getNextStartedActivity();
		assertEquals("mailto:|" + sms, i.getDataString() + "|" + i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void longMessageIsCutToTheMarathiLimitKeepingTheSenderBlockWhole() {
		settings().putString("nishani", "पतंग").commit();
		// A 300-character booth name for part 1 makes the message overflow. The body is cut to 201
		// characters inside the run of x's, and the sender and nishani lines stay whole at the
		// end.
		AppTestSupport.db().execSQL("update booths set mboothName=? where yadino=1",
				new Object[] { new String(new char[300]).replace('\0', 'x') });
		VoterDetailActivity d = detail("1");
		d.sendSms(null);
		String sms = shadowOf(d).getNextStartedActivity().getStringExtra("sms_body");
		assertEquals(201, sms.length());
		assertTrue(sms.endsWith("xx\nFrom : आशा पाटील\nनिशाणी : पतंग"));
	}

	@Test
	public void relatedListsOpenTheSearchWithTheMatchingVoters() {
		VoterDetailActivity d = detail("1");
		d.showFamily(null);
		// The family list gives familyid 7 (ids 1 and 2), and repeated voting gives the namesake
		// pair 1 and 131.
		assertEquals("1,2", ids(next(d)));
		d.showRepeatedVoting(null);
		assertEquals("1,131", ids(next(d)));
		d.showVotersOnAddress(null);
		// The address list and the centre list each count the 130 voters of part 1 and put the
		// address or centre in the title.
		assertEquals("एकूण : 130 , पत्त्यानुसार यादी,म-Lane 1", title(next(d)));
		d.showVotersOnCentre(null);
		assertEquals("एकूण : 130 , मतदान केंद्रानुसार यादी,जिल्हा परिषद शाळा खोली १", title(next(d)));
	}

	@Test
	public void familyByNameFollowsRelativesInTheVillageUpToThirty() {
		VoterDetailActivity d = detail("1");
		d.showFamilyByName(null);
		// Matching by name gives ids 1 to 4, which are voter 1, voter 2 (named as his father),
		// voter 3 (whose father's name is Ram) and voter 4 (whose father's name is Sita). It
		// leaves out namesake 131 in part 2.
		assertEquals("1,2,3,4", ids(next(d)));

		SQLiteDatabase db = AppTestSupport.db();
		// Forty more part-1 voters with the father's name Sita push the result past the cap, and
		// the title reports 30.
		for (int i = 300; i < 340; i++)
			AppTestSupport.voter(db, i, 1, i, "Patil", "Kid" + i, "Sita", "F");
		d.showFamilyByName(null);
		assertEquals("एकूण : 30 , नावानुसार कुटुंब , म-Patil म-Ram म-Shankar", title(next(d)));
	}
}
