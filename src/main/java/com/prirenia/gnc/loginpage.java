/*
 * Checks the two fields, writes them into the saved User as a customer and starts LoginUserTask.
 * Only its success callback moves on. The new-user and guest buttons start their screens and keep
 * this page on the back stack.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prirenia.model.User;
import com.prirenia.task.LoginUserTask;
import com.prirenia.util.confogure.UserSettings;

/**
 * Sign-in: a known customer's name and phone run LoginUserTask, then settings opens (it asks an
 * inactive user for the SMS code). New user opens newuser, guest opens Guest.
 */
public class loginpage extends Activity {

	EditText name, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);

		name = (EditText) findViewById(R.id.loginname);
		phone = (EditText) findViewById(R.id.loginphone);

		Button signin = (Button) findViewById(R.id.signin);
		signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is checked before the phone, both after trimming, so spaces alone count
				// as empty. Nothing is saved when either check fails.
				if (name.getText().toString().trim().length() <= 0) {
					showerror("Please enter the username");
				} else if (phone.getText().toString().trim().length() <= 0) {
					showerror("Invalid Phone no.");
				} else {
					// Starting from the stored user keeps its other saved fields. The edited user
					// is saved before the task runs, and nothing here reverts it when the task
					// reports an error.
					User u = UserSettings.getdata(loginpage.this);
					u.setName(name.getText().toString().trim());
					u.setPhone(phone.getText().toString().trim());
					u.setUser_type("customer");
					UserSettings.Save(u, loginpage.this);
					new LoginUserTask(loginpage.this, new LoginUserTask.LoginUserListener() {

						@Override
						public void OnExecute() {
						}

						@Override
						public void OnSuccess() {
							startActivity(new Intent(loginpage.this, settings.class));
							// Finishing removes sign-in from the back stack once settings is open.
							finish();
						}

						@Override
						public void OnError(String error) {
							showerror(error);
						}
					}).execute();
				}
			}
		});

		Button newuserbutton = (Button) findViewById(R.id.newuserbutton);
		newuserbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(loginpage.this, newuser.class));
			}
		});

		Button guestbutton = (Button) findViewById(R.id.guestbutton);
		guestbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(loginpage.this, Guest.class));
			}
		});
	}

	private void showerror(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.app_name);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", null);
		alert.show();
	}
}
