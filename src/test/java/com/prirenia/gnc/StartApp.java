/*
 * Runs the host side of an app start under Robolectric against a live StoreServer, which the
 * finally block stops even when a step fails. Time on the main looper is advanced rather than
 * waited for. The next started activity and service are read from the shadows, and the screen
 * built from that intent is printed and then drawn into a 480x800 PNG, using native graphics so
 * the pixels are real.
 */
package com.prirenia.gnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirenia.gnc.service.SyncService;
import com.prirenia.stub.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the host's part of a start, and no more. It launches MainActivity,
 * lets the splash pass, opens the activity the app started, creates SyncService if the app started
 * it, prints the screen's texts and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start();
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// idleFor moves the looper's clock 2 s forward and runs everything due by then, so
			// delayed splash callbacks fire without real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			// If MainActivity started nothing, next is null and building the screen below throws,
			// which fails the run.
			Intent next = shadowOf(main).getNextStartedActivity();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				// create() runs only onCreate, not onStartCommand.
				Robolectric.buildService(SyncService.class, service).create();
				// No condition is checked here: 100 rounds of idling with 20 ms sleeps give the
				// service's background work about 2 s to post back.
				for (int i = 0; i < 100; i++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(20);
				}
			}
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// The decor view has no size until it is measured and laid out, and without these two
			// steps drawing it would paint nothing.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory; if the target directory is missing,
			// FileOutputStream throws.
			File png = new File("target/home.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		// Walks the tree depth-first in child order and prints only shown TextViews that have
		// text, so hidden views and empty labels are skipped.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
