/*
 * Collects a guest's name and phone number, stores them in UserSettings with user type "guest",
 * then opens the cart. The back and home buttons start the login and home screens rather than
 * finishing this one.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.prirenia.model.User;
import com.prirenia.util.confogure.UserSettings;

public class Guest extends Activity {

	EditText name;
	EditText phoneno;
	ImageButton guestback;
	ImageButton guesthome;
	Button guestok;

	@Override
	protected void onCreate(Bundle savedinst) {
		super.onCreate(savedinst);
		setContentView(R.layout.guestsignin);

		name = (EditText) findViewById(R.id.nmmm);
		phoneno = (EditText) findViewById(R.id.phhh);

		guestback = (ImageButton) findViewById(R.id.backofguest);

		guestback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent guestback = new Intent(Guest.this, loginpage.class);
				startActivity(guestback);
			}
		});

		guesthome = (ImageButton) findViewById(R.id.homeguestbutton);

		guesthome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent ghome = new Intent(Guest.this, homepage.class);
				startActivity(ghome);

			}
		});

		guestok = (Button) findViewById(R.id.buttnforguest);

		guestok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The User returned by getdata is changed and passed to Save, so any field not set
				// here keeps what it held. The trimmed name goes into both name and fname, and no
				// field is checked for emptiness before saving.
				User u = UserSettings.getdata(Guest.this);
				u.setName(name.getText().toString().trim());
				u.setFname(name.getText().toString().trim());
				u.setPhone(phoneno.getText().toString().trim());
				u.setUser_type("guest");
				UserSettings.Save(u, Guest.this);

				Intent guestmovement = new Intent(Guest.this, ViewCart.class);
				startActivity(guestmovement);

			}
		});

	}
}
