/*
 * Static helpers shared by the screen tests. The list helpers have the shadow ListView create
 * every row view first and then map an adapter position to a child index. The cart helpers read
 * and write the serialized product list under key Cart in the Cart preferences, the store the
 * screens are expected to use.
 */
package com.prirenia.gnc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirenia.model.Product;
import com.prirenia.util.ObjectSerializer;

import java.util.ArrayList;

/** Small shared steps for the screen tests: list rows, texts, the stored cart. */
final class Ui {
	private Ui() {
	}

	/** Lays the list out (all rows) and returns the row view at a position. */
	static View row(ListView list, int pos) {
		shadowOf(list).populateItems();
		// Child indexes count from the first visible row, so position 3 with first visible
		// position 0 is child 3; a position with no row view gives null.
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Clicks a list row as a tap does. */
	static void clickRow(ListView list, int pos) {
		// Passes the row view and the adapter's item id, as a real tap delivers them to the click
		// listener.
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
	}

	/** Clicks a view inside a list row. */
	static void clickIn(ListView list, int pos, int id) {
		row(list, pos).findViewById(id).performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<Product> cart(Context c) throws Exception {
		String s = c.getSharedPreferences("Cart", 0).getString("Cart", null);
		// When no cart is stored, this returns an empty list rather than null.
		return s == null ? new ArrayList<Product>() : (ArrayList<Product>) ObjectSerializer.deserialize(s);
	}

	static void putCart(Context c, ArrayList<Product> cart) throws Exception {
		// commit writes synchronously, so the app sees the cart at once.
		c.getSharedPreferences("Cart", 0).edit().putString("Cart", ObjectSerializer.serialize(cart)).commit();
	}
}
