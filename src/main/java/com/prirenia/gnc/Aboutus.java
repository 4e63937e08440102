/*
 * Shows a fixed layout with the window title bar turned off.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The about screen opened from MenuActivity.
 */
public class Aboutus extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android refuses it
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
	}
}
