/*
 * Checks the splash screen's timing and the sync service it starts, then the home screen. The
 * disclaimer on home keeps showing until the user agrees, and the agreement is a boolean kept in
 * the disclamer preferences. agreed sets that flag beforehand, so the dialog does not get in the
 * way of the tests about the six home rows, the menu button, and back closing every other open
 * screen.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;


import com.prirenia.gnc.service.SyncService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start (splash), home entries, disclaimer, finish-all on back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void agreed() {
		app.getSharedPreferences("disclamer", 0).edit().putBoolean("agreestatus", true).commit();
	}

	@Test
	public void splashOpensHomeAfterTwoSecondsAndStartsSync() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 1900 ms is just short of the two-second delay, so nothing has started yet; 100 ms more
		// crosses it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(Ui.nextStarted(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(homepage.class.getName(), Ui.nextStarted(main));
		assertTrue(main.isFinishing());
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void agreeingStoresTheFlagAndTheNextRunAsksNoMore() {
		homepage home = Robolectric.buildActivity(homepage.class).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The agree button sets the flag and closes the dialog, but leaves home open.
		d.findViewById(R.id.couponbnt).performClick();
		assertFalse(d.isShowing());
		assertFalse(home.isFinishing());
		assertTrue(app.getSharedPreferences("disclamer", 0).getBoolean("agreestatus", false));

		Robolectric.buildActivity(homepage.class).setup();
		// A second home with the flag already set shows no dialog, so the latest dialog is still
		// the first one.
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void disagreeingClosesHome() {
		homepage home = Robolectric.buildActivity(homepage.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButton2).performClick();
		assertTrue(home.isFinishing());
		// Disagreeing closes home and leaves the flag unset, so the disclaimer will appear again
		// next time.
		assertFalse(app.getSharedPreferences("disclamer", 0).getBoolean("agreestatus", false));
	}

	@Test
	public void eachEntryOpensItsScreen() {
		agreed();
		homepage home = Robolectric.buildActivity(homepage.class).setup().get();
		ListView list = home.findViewById(R.id.homelist);
		Class<?>[] screens = { DealsActivity.class, NeworderBycategory.class, ViewCart.class, orderhistory.class,
				Favourites.class, settings.class };
		for (int i = 0; i < screens.length; i++) {
			// Row i opens screens[i], so the order of the array must match the order of the rows.
			Ui.clickRow(list, i);
			assertEquals(screens[i].getName(), Ui.nextStarted(home));
		}
		home.findViewById(R.id.menu_btn).performClick();
		assertEquals(MenuActivity.class.getName(), Ui.nextStarted(home));
	}

	@Test
	public void backOnHomeFinishesTheOtherScreens() {
		agreed();
		homepage home = Robolectric.buildActivity(homepage.class).setup().get();
		Favourites fav = Robolectric.buildActivity(Favourites.class).setup().get();
		assertFalse(fav.isFinishing());
		// Back on home must close not only home itself but also the favourites screen opened after
		// it.
		home.onBackPressed();
		Ui.idle();
		assertTrue(home.isFinishing());
		assertTrue(fav.isFinishing());
	}
}
