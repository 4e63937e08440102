/*
 * Shows a title-less menu whose two tiles open the store list and the about screen. Each tap
 * starts a new activity and leaves this one on the back stack.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public class MenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);

		FrameLayout storelocate_btn = (FrameLayout) findViewById(R.id.storelocate_btn);
		FrameLayout about_btn = (FrameLayout) findViewById(R.id.about_btn);

		storelocate_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent settingstart = new Intent(MenuActivity.this, StoreList.class);
				startActivity(settingstart);

			}
		});

		about_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent aboutstart = new Intent(MenuActivity.this, Aboutus.class);
				startActivity(aboutstart);

			}
		});

	}

}
