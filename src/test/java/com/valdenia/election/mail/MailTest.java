/*
 * Tests the mail senders of this package's MainActivity and the Mail class. exportZip() writes a
 * small fixed file under election/export on external storage. sendMailViaServer posts that file
 * and four fields to the address in the "mail_server" preference, which is pointed at the server
 * from AppTestSupport.standIn(). sendMailViaGmail reports its result in a toast. Mail.send gives
 * false when the SMTP server refuses the login and when no connection can be made.
 */
package com.valdenia.election.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.valdenia.election.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private static File exportZip() throws Exception {
		// The file is placed in the export folder that sendMailViaServer reads, and its bytes are
		// compared with what the server received.
		File zip = new File(Environment.getExternalStorageDirectory(), "election/export/Export_Xyz.zip");
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0 });
		return zip;
	}

	@Test
	public void sendMailViaServerPostsTheExportZip() throws Exception {
		final StandInServer server = AppTestSupport.standIn();
		// Clearing the fields left from earlier posts lets size() == 4 mark this post as complete.
		server.mailFields.clear();
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The preference is set before the send, with the server's port taken from the
		// standin.port system property.
		screen.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("mail_server", "http://127.0.0.1:" + System.getProperty("standin.port")).commit();
		File zip = exportZip();
		screen.sendMailViaServer(null);
		AppTestSupport.waitFor(() -> server.mailFields.size() == 4);
		// The file name, app key, title and body all come from MainActivity. Only the file is set
		// up by this test.
		assertEquals("{File=Export_Xyz.zip, AppKey=YOUR_APP_KEY, Title=title of mail, Body=its body}",
				server.mailFields.toString());
		// The uploaded file must equal the export zip byte for byte.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(server.mailFile.toPath()));
	}

	@Test
	public void sendMailViaGmailShowsItsResult() {
		Robolectric.buildActivity(MainActivity.class).setup().get().sendMailViaGmail(null);
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Email was not sent.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailRefusedGivesFalse() throws Exception {
		AppTestSupport.standIn();
		// GreenMail's SMTP port is passed as both port arguments of Mail.
		String port = String.valueOf(AppTestSupport.greenMail().getSmtp().getPort());
		String zip = exportZip().getPath();
		String user = "campaign@mail.example";
		// The password "wrong" is refused by the server, so send returns false instead of
		// throwing.
		assertFalse(new Mail("127.0.0.1", port, port, user, "wrong", user, "office@mail.example", "b").send(zip));
		// With port 1 the connection fails, and send also returns false.
		assertFalse(new Mail("127.0.0.1", "1", "1", user, "secret", user, "office@mail.example", "b").send(zip));
	}
}
