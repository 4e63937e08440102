/*
 * Drives the registration, profile and sign-in screens under Robolectric against the test server
 * from ServerTest. Its helpers wait for asynchronous tasks, find the newest dialog, press its
 * buttons and read server state. Each test seeds the server or the local user, acts through real
 * view clicks, then checks both the server's record and what UserSettings saved.
 */
package com.prirenia.gnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirenia.model.User;
import com.prirenia.util.confogure.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration (newuser), profile (settings), sign-in (loginpage) against the store server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
	/**
	 * Must equal the prompt's message exactly, because enterCode and the tests find dialogs by it.
	 */
	static final String SMS_PROMPT = "Please enter the code sent to you by SMS";

	/**
	 * Casting to TextView also covers EditText fields, since EditText extends TextView.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the SMS code prompt (the dialog with an input), types the code the server issued, presses OK. */
	static void enterCode(String phone, boolean right) throws InterruptedException {
		// Also requiring an EditText view tells the input prompt apart from a plain alert. The
		// code is fetched only once the prompt is up, after the server issued it.
		waitFor(() -> SMS_PROMPT.equals(message(dialog())) && shadowOf(dialog()).getView() instanceof EditText);
		String code = server.smsCode(phone);
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(right ? code : code.equals("1111") ? "2222" : "1111");
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	static newuser signUp(String phone) {
		// setup runs the activity through create, start and resume, so its views and listeners are
		// live.
		newuser a = Robolectric.buildActivity(newuser.class).setup().get();
		type(a, R.id.namenewuser, "Asha Rao");
		type(a, R.id.phonenewuser, phone);
		type(a, R.id.emailnewuser, "asha@example.in");
		type(a, R.id.addressnewuser, "4 Lake Rd");
		type(a, R.id.pincodenewuser, "700029");
		type(a, R.id.citynewuser, "Kolkata");
		a.findViewById(R.id.signin).performClick();
		return a;
	}

	@Test
	public void registrationAsksForTheSmsCodeAndActivates() throws Exception {
		String phone = "9830000001";
		newuser a = signUp(phone);
		// The prompt appears only after the add-user request. By then the server holds an inactive
		// user, and the local user has its id and the registered flag.
		waitFor(() -> SMS_PROMPT.equals(message(dialog())));
		assertTrue(server.requests().contains("POST https://store.example/add-user/"));
		assertEquals("inactive", server.userStatus(phone));
		User u = UserSettings.getdata(app);
		assertEquals(server.userId(phone), u.getUser_id());
		assertTrue(u.isIs_register());

		// A wrong code is refused first. The right code then activates both the server record and
		// the local flag, and the screen finishes.
		enterCode(phone, false);
		click(dialogSaying("SMS code not valid"), AlertDialog.BUTTON_POSITIVE);
		enterCode(phone, true);
		click(dialogSaying("Your registration successfully completed."), AlertDialog.BUTTON_POSITIVE);
		assertEquals("active", server.userStatus(phone));
		assertTrue(UserSettings.getdata(app).isIs_Active());
		assertTrue(a.isFinishing());

		// A second sign-up with the same phone gets the server's already-registered message.
		signUp(phone);
		dialogSaying("This phone number is already registered");
	}

	@Test
	public void settingsShowsTheProfileAndSendsTheUpdate() throws Exception {
		customer("Ravi Sen", "9830000002", true);
		settings a = Robolectric.buildActivity(settings.class).setup().get();
		// Profile fields fill asynchronously, so the test waits for the phone before reading the
		// rest.
		waitFor(() -> text(a, R.id.editphnenumbr).equals("9830000002"));
		assertEquals("Ravi Sen", text(a, R.id.editusername));
		assertEquals("1 Park St", text(a, R.id.editaddress));
		assertEquals("Kolkata", text(a, R.id.editcity));
		assertEquals("700016", text(a, R.id.editpincode));
		assertEquals("a@b.in", text(a, R.id.editemail));
		assertEquals("West Bengal", ((Spinner) a.findViewById(R.id.editstate)).getSelectedItem().toString());

		// A malformed email is refused by the screen before the update goes out.
		type(a, R.id.editemail, "ravi@");
		a.findViewById(R.id.updt).performClick();
		click(dialogSaying("Invalid Email."), AlertDialog.BUTTON_POSITIVE);
		type(a, R.id.editemail, "ravi@example.in");
		type(a, R.id.editcity, "Howrah");
		a.findViewById(R.id.updt).performClick();
		click(dialogSaying("User Details successfully updated."), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());

		// A fresh screen reloads the profile, so the new city and email prove the server kept the
		// update.
		settings again = Robolectric.buildActivity(settings.class).setup().get();
		waitFor(() -> text(again, R.id.editcity).equals("Howrah"));
		assertEquals("ravi@example.in", text(again, R.id.editemail));
	}

	@Test
	public void inactiveUserRequestsTheCodeAgainAndActivates() throws Exception {
		String phone = "9830000003";
		customer("Mina Das", phone, false);
		Robolectric.buildActivity(settings.class).setup();
		// The negative button asks for a new code, and enterCode then reads the code that request
		// issued.
		click(dialogSaying(SMS_PROMPT), AlertDialog.BUTTON_NEGATIVE); // Request SMS code again
		enterCode(phone, true); // the code the login just had issued
		assertTrue(server.requests().contains("POST https://shop.example/login/"));
		dialogSaying("Your device successfully activated");
		assertEquals("active", server.userStatus(phone));
		assertTrue(UserSettings.getdata(app).isIs_Active());
	}

	@Test
	public void loginSignsAKnownCustomerInAndOpensSettings() throws Exception {
		customer("Tara Roy", "9830000004", true);
		// A blank local user means the id and flags can only come from the login response.
		UserSettings.Save(new User(), app);
		loginpage a = Robolectric.buildActivity(loginpage.class).setup().get();
		type(a, R.id.loginname, "Tara Roy");
		type(a, R.id.loginphone, "9830000004");
		a.findViewById(R.id.signin).performClick();
		// A one-element array is used because the lambda can only capture effectively final
		// locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(settings.class.getName(), next[0].getComponent().getClassName());
		User u = UserSettings.getdata(app);
		assertEquals(server.userId("9830000004"), u.getUser_id());
		assertTrue(u.isIs_register() && u.isIs_Active());
	}
}
