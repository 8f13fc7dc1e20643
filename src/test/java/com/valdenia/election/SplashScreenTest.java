/*
 * Robolectric test of the first start on a new install. The splash screen shows the candidate and
 * ward, then after its delay opens Activation and finishes. Activation then shows the key field
 * without the warning. Native graphics mode lets show() really draw each screen into a bitmap
 * between the assertions.
 */
package com.valdenia.election;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valdenia.election.activation.Activation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import nashik.uddhav.nimse.R;

/**
 * The start of the app on a new install; it also prints each screen it reaches and writes a PNG of
 * it to target/ (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

	@Test
	public void newInstallShowsCandidateThenOpensActivation() throws IOException {
		// setup() takes the splash through create, start and resume, so its texts are set and its
		// delayed step is queued on the main looper.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		show(splash.get());
		assertEquals("आशा पाटील",
				((TextView) splash.get().findViewById(R.id.candidateName)).getText().toString());
		assertEquals("( शिवाजी नगर १२ प्रभाग )",
				((TextView) splash.get().findViewById(R.id.assembleyName)).getText().toString());

		// Advancing the main looper by 3.5 seconds runs delayed work that falls in that span,
		// which must include the step that starts Activation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Activation.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());

		// Activation is built from the intent the splash started, so it gets whatever extras the
		// splash put on it.
		Activation activation = Robolectric.buildActivity(Activation.class, next).setup().get();
		show(activation);
		assertEquals(View.VISIBLE, activation.findViewById(R.id.activation_key).getVisibility());
		// On a new install the warning stays hidden.
		assertEquals(View.GONE, activation.findViewById(R.id.warning).getVisibility());
	}

	/**
	 * Lays out the whole window at 480 by 800 pixels, draws it and writes target/<simple
	 * name>.png; the target folder must already exist, or FileOutputStream throws.
	 */
	private static void show(Activity activity) throws IOException {
		String name = activity.getClass().getSimpleName();
		System.out.println("Screen: " + name);
		View root = activity.getWindow().getDecorView();
		// EXACTLY fixes the size at 480 by 800 whatever the views ask for, so every screen's image
		// has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			// The quality value of 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
