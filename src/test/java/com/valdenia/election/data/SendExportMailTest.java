/*
 * Tests the settings mail entry and SendExportMailActivity. tapMail() taps entry 8 of the settings
 * list and returns the next screen's intent, which is registration when no registration row exists
 * and the mail screen otherwise. mailScreen() seeds one marked voter and a registration row, then
 * opens the mail screen from that intent. mailedZip() runs backupData, waits for the result toast
 * and reads the newest message from AppTestSupport.greenMail(), listing the entries of its zip
 * attachment.
 */
package com.valdenia.election.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.valdenia.election.AppTestSupport;
import com.valdenia.election.BaseActivity;
import com.valdenia.election.registration.MemberRegistration;
import com.valdenia.election.searchvoter.VoterDao;
import com.valdenia.election.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import nashik.uddhav.nimse.R;

@RunWith(RobolectricTestRunner.class)
public class SendExportMailTest {

	/** Settings "mail" (entry 8 with the online entries shown), as the user taps it. */
	private Intent tapMail() {
		// The settings screen is built with the application information stored here in
		// BaseActivity.
		BaseActivity.setAppInfo(VoterDao.getApplicationInformation(RuntimeEnvironment.getApplication()));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listsListView);
		// Checks that position 8 is still the mail entry before tapping it, so a reordered list
		// fails here and not later.
		assertEquals(settings.getString(R.string.label_mail), list.getAdapter().getItem(8));
		list.performItemClick(null, 8, 8);
		// The started intent is kept, so the next screen is opened with the same extras the
		// settings screen put in.
		return shadowOf(settings).getNextStartedActivity();
	}

	/** The mail screen as a registered user opens it, with one marked voter. */
	private SendExportMailActivity mailScreen() throws Exception {
		AppTestSupport.standIn();
		// The voter is marked red, which gives the export a marked voter to include.
		AppTestSupport.voter(AppTestSupport.db(), 1, 1, 1, "Kale", "Ravi", "Shankar", "M", "color", "red");
		// A registration row with status '1' lets the mail entry open the mail screen instead of
		// registration.
		AppTestSupport.db().execSQL("insert into registration values('Ravi','9822000011','r@m.example','1')");
		Intent next = tapMail();
		assertEquals(SendExportMailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SendExportMailActivity.class, next).setup().get();
	}

	/** Exports and mails, and gives the entries of the zip the mail carried. */
	private String mailedZip(SendExportMailActivity mail) throws Exception {
		// Counting the messages first means messages left on the mail server by earlier tests do
		// not matter.
		int before = AppTestSupport.greenMail().getReceivedMessages().length;
		mail.backupData(null);
		// The mail is sent off the main thread, so the test waits until a toast appears.
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Email was sent successfully.", ShadowToast.getTextOfLatestToast());

		MimeMessage[] got = AppTestSupport.greenMail().getReceivedMessages();
		assertEquals(before + 1, got.length);
		MimeMessage m = got[before];
		// The message goes to the fixed office address, not to the registered user's address.
		assertEquals("office@mail.example", m.getAllRecipients()[0].toString());
		// Part 1, the second body part, carries the zip attachment.
		ZipInputStream zip = new ZipInputStream(((MimeMultipart) m.getContent()).getBodyPart(1).getInputStream());
		List<String> entries = new ArrayList<String>();
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			entries.add(e.getName());
		return entries.toString();
	}

	@Test
	public void mailSendsTheExportZipToTheMailServer() throws Exception {
		// The zip holds the export sheet and one sheet for booth 1 of assembly 125.
		assertEquals("[Export.xls, 125_1.xls]", mailedZip(mailScreen()));
	}

	@Test
	public void mailWithEveryOptionUntickedStillSendsTheWholeZip() throws Exception {
		SendExportMailActivity mail = mailScreen();
		// Clicking each of the five options once unticks them. The zip sent is still the same as
		// with every option ticked.
		for (int i = 0; i < 5; i++)
			shadowOf((ListView) mail.findViewById(R.id.backupListView)).performItemClick(i);
		assertEquals("[Export.xls, 125_1.xls]", mailedZip(mail));
	}

	@Test
	public void mailAsksRegistrationFirstAndNeedsNetwork() {
		// With no registration row, the mail entry opens MemberRegistration.
		assertEquals(MemberRegistration.class.getName(), tapMail().getComponent().getClassName());

		AppTestSupport.db().execSQL("insert into registration values('Ravi','9822000011','r@m.example','1')");
		Intent next = tapMail();
		// A null active network makes backupData show the "No Internet Connection" dialog instead
		// of sending.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SendExportMailActivity mail = Robolectric.buildActivity(SendExportMailActivity.class, next).setup().get();
		mail.backupData(null);
		assertEquals("No Internet Connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
