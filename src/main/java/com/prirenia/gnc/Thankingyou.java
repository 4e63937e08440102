/*
 * Confirmation screen whose OK button opens homepage without finishing this activity, so it stays
 * beneath homepage on the back stack.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Thankingyou extends Activity {

	Button click_ok;

	@Override
	protected void onCreate(Bundle savnew) {
		super.onCreate(savnew);
		setContentView(R.layout.thankingyoupage);
		click_ok = (Button) findViewById(R.id.bttnok);
		click_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent i_click = new Intent(Thankingyou.this, homepage.class);
				startActivity(i_click);
			}
		});
	}
}
