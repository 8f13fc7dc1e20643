package com.valdenia.election;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helpers: the app's database, waiting for its background tasks, and the stand-in servers
 * (StandInServer and GreenMail on loopback ports) with the app's hosts routed to them.
 */
public final class AppTestSupport {

	public static final String APP_KEY = "WARD12APP";
	public static final List<String> HOSTS = Arrays.asList("api.example", "mailconfig.example",
			"demo.vendor.example", "election-updates.example", "data-server.example", "sync.example");

	private static StandInServer server;
	private static GreenMail greenMail;
	private static File dataFolder;

	private AppTestSupport() {
	}

	public static SQLiteDatabase db() {
		return new DBConnection(RuntimeEnvironment.getApplication()).openDataBase();
	}

	/** The rows of a query, a space between rows and "|" between columns. */
	public static String rows(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		String s = "";
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				s += (i == 0 ? " " : "|") + c.getString(i);
		c.close();
		return s.trim();
	}

	/**
	 * A voter of assembly 125 in part yadino (booth 100 + yadino); the Marathi columns hold the
	 * English text with "म-" before it. extra holds further columns.
	 */
	public static void voter(SQLiteDatabase db, int id, int yadino, int srNo, String surname,
			String name, String father, String sex, Object... extra) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("assemblyno", 125);
		v.put("yadino", yadino);
		v.put("SrNo", srNo);
		v.put("boothid", 100 + yadino);
		v.put("prarupid", String.valueOf(srNo));
		v.put("vcardid", "MH" + (1000 + id));
		v.put("Room_No", String.valueOf(id % 40));
		String[][] names = { { "SurName", surname }, { "Name", name }, { "Father_Husband_Name", father },
				{ "Address", "Lane " + yadino }, { "village", yadino % 2 == 1 ? "Shivaji Nagar" : "Gangapur" } };
		for (String[] n : names) {
			v.put("e" + n[0], n[1]);
			v.put("m" + n[0], "म-" + n[1]);
		}
		v.put("sex", sex);
		v.put("age", 20 + id % 60);
		for (int i = 0; i < extra.length; i += 2)
			v.put((String) extra[i], String.valueOf(extra[i + 1]));
		db.insertOrThrow("voters", null, v);
	}

	/** Runs the main looper until done holds, while background tasks run on their threads. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the AsyncTasks already started, and those they start, finish, so that none ends in the
	 * next test (the search's tasks set BaseActivity's static settings when they end).
	 */
	public static void drainTasks() {
		for (int round = 0; round < 3; round++) {
			final boolean[] ran = { false };
			AsyncTask.SERIAL_EXECUTOR.execute(() -> ran[0] = true);
			waitFor(() -> ran[0]);
		}
	}

	/** The stand-in server of this test sandbox, started once, with the app's hosts routed to it. */
	public static synchronized StandInServer standIn() throws IOException {
		if (server == null) {
			dataFolder = Files.createTempDirectory("standin").toFile();
			greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			greenMail.start();
			greenMail.setUser("campaign@mail.example", "campaign@mail.example", "secret");
			Map<String, String> mail = new LinkedHashMap<String, String>();
			mail.put("host", "127.0.0.1");
			mail.put("port", String.valueOf(greenMail.getSmtp().getPort()));
			mail.put("sport", String.valueOf(greenMail.getSmtp().getPort()));
			mail.put("user", "campaign@mail.example");
			mail.put("password", "secret");
			mail.put("EmailTo", "office@mail.example");
			server = new StandInServer(dataFolder, APP_KEY, mail);
			System.setProperty("standin.sandbox.port", String.valueOf(server.start(0)));
		}
		System.setProperty("standin.port", System.getProperty("standin.sandbox.port"));
		route();
		return server;
	}

	public static GreenMail greenMail() {
		return greenMail;
	}

	public static File dataFolder() {
		return dataFolder;
	}

	/** Points the app's hosts at a closed loopback port, so they can't be reached. */
	public static void unreachable() {
		System.setProperty("standin.port", "1");
		route();
	}

	/**
	 * Installs, once per JVM, a URL handler factory that sends http and https URLs of the app's
	 * hosts to the loopback port in system property standin.port, and leaves other hosts to the
	 * JDK's handlers. Kept in system properties: each Robolectric sandbox reloads this class.
	 */
	private static void route() {
		if (System.getProperty("standin.routed") != null)
			return;
		try {
			final URL http = new URL("http://127.0.0.1/");
			final URL https = new URL("https://127.0.0.1/");
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https")
					? null : new URLStreamHandler() {
						@Override
						protected URLConnection openConnection(URL u) throws IOException {
							if (HOSTS.contains(u.getHost()))
								return new URL(http, "http://127.0.0.1:" + System.getProperty("standin.port")
										+ u.getFile()).openConnection();
							return new URL(protocol.equals("http") ? http : https, u.toExternalForm()).openConnection();
						}
					});
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		System.setProperty("standin.routed", "true");
	}
}
