/*
 * Registers a new customer and then confirms the number by SMS. The sign-in click checks name,
 * phone and email in that order, shows an alert for the first failure, and otherwise starts
 * AddUser. AddUser posts the form as JSON and, on a "success" reply, saves a registered but
 * inactive User through UserSettings. Its onPostExecute then either shows the error or calls
 * smspin, which checks the SMS code and runs ActivateUserTask. The field i and onResume together
 * reopen that prompt for a registered, inactive user only when no prompt is pending.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.prirenia.model.UpdateProfile;
import com.prirenia.model.User;
import com.prirenia.task.ActivateUserTask;
import com.prirenia.util.confogure.UserSettings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class newuser extends Activity {

	Button newuser_signin;
	EditText firstname, phone, email, address, pincode, city,
			goldcardnewuser;
	Spinner statenewuser;
	ImageButton backpage;
	/**
	 * Filled from the form on each sign-in click and read only by the validation chain; AddUser
	 * reads the EditTexts again on its own.
	 */
	private String emailadd = "";
	private String username;
	/**
	 * Endpoint that AddUser posts the registration to.
	 */
	String newuserurl = "https://store.example/add-user/";
	List<UpdateProfile> profile;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newuser);
		backpage = (ImageButton) findViewById(R.id.backnewuser);
		newuser_signin = (Button) findViewById(R.id.signin);
		newuser_signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i1 = new Intent(newuser.this, Thankingyou.class);
				startActivity(i1);
			}
		});

		backpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		firstname = (EditText) findViewById(R.id.namenewuser);
		phone = (EditText) findViewById(R.id.phonenewuser);

		email = (EditText) findViewById(R.id.emailnewuser);
		address = (EditText) findViewById(R.id.addressnewuser);
		pincode = (EditText) findViewById(R.id.pincodenewuser);
		city = (EditText) findViewById(R.id.citynewuser);
		statenewuser = (Spinner) findViewById(R.id.statenewuser);
		goldcardnewuser = (EditText) findViewById(R.id.goldcardnewuser);

		// The state choices come from the state_list array resource and are copied into an
		// ArrayList, so the adapter holds its own resizable list instead of the fixed-size one
		// Arrays.asList returns.
		CharSequence[] itemArray = getResources().getTextArray(
				R.array.state_list);
		List<CharSequence> itemList = new ArrayList<CharSequence>(
				Arrays.asList(itemArray));

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statenewuser.setAdapter(adapter);
		newuser_signin = (Button) findViewById(R.id.signin);

		// Validation is an if/else chain, so only the first failing check shows an alert, and
		// nothing is sent until every check passes.
		newuser_signin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				username = firstname.getText().toString();
				emailadd = email.getText().toString();

				// A name made only of spaces trims to length 0 and is rejected here.
				if (username != null && username.trim().length() <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							newuser.this);
					builder.setTitle("Title");
					builder.setMessage("Please enter the username");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else if (phone.getText() != null
						&& phone.getText().toString().trim().length() <= 0) {
					// An empty or all-space phone field lands in this branch.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							newuser.this);
					builder.setTitle("Title");
					builder.setMessage("Invalid Phone no.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else if (phone.getText() != null
						&& phone.getText().toString().trim().length() > 0
						&& phone.getText().toString().trim().length() < 10) {
					// Reached for a phone of 1 to 9 characters after trimming, e.g. "12345"
					// (length 5). Any 10 or more characters pass because no digit check is made,
					// so "98765 43210" (trimmed length 11) goes on to the email check.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							newuser.this);
					builder.setTitle("Title");
					builder.setMessage("Invalid Phone no.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else if (emailadd != null && !emailadd.equals("")
						&& isEmailValid(emailadd)) {
					// Only a non-empty email that isEmailValid accepts reaches the network; every
					// other email, including an empty one, falls to the final else.
					new AddUser().execute();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							newuser.this);
					builder.setTitle("Title");
					builder.setMessage("Invalid Email.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();

				}

			}
		});
	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Sends the registration in the background. error stays empty unless an exception is caught,
	 * and onPostExecute uses that to choose between the error alert and the SMS prompt.
	 */
	class AddUser extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		String error = "";

		@Override
		protected Void doInBackground(Void... arg0) {
			String firstnameofuser = firstname.getText().toString().trim();
			String phoneofuser = phone.getText().toString().trim();
			String email_add = email.getText().toString().trim();
			String cust_add = address.getText().toString().trim();
			String cust_pin = pincode.getText().toString().trim();
			String cust_city = city.getText().toString().trim();
			
			// The selected state's text is sent untrimmed, unlike the EditText values.
			String cust_state = statenewuser.getSelectedItem().toString();
			String gold_card = goldcardnewuser.getText().toString().trim();
			try {
				// putOpt skips null values, but every value here comes from toString and is never
				// null, so all eight keys are always present, with empty fields sent as empty
				// strings.
				JSONObject data = new JSONObject();
				data.putOpt("user_name", firstnameofuser);
				data.putOpt("phone", phoneofuser);
				data.putOpt("cust_email", email_add);
				data.putOpt("cust_address", cust_add);
				data.putOpt("cust_pincode", cust_pin);
				data.putOpt("cust_city", cust_city);
				data.putOpt("cust_state", cust_state);
				data.putOpt("gold_card_no", gold_card);
				Log.e("Json", data.toString());
				DefaultHttpClient client = new DefaultHttpClient();
				List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				// The server receives the whole JSON text URL-encoded under the single form key
				// reg_data, not as separate parameters.
				param.add(new BasicNameValuePair("reg_data", data.toString()));
				HttpPost postip = new HttpPost(newuserurl);

				postip.setEntity(new UrlEncodedFormEntity(param));

				HttpResponse reponse = client.execute(postip);
				InputStream is = reponse.getEntity().getContent();
				StringBuilder sb = new StringBuilder();
				// The body is read in chunks of up to 2400 bytes, each appended as text, until
				// read returns -1 at the end of the stream.
				byte total[] = new byte[2400];
				int c;
				while ((c = is.read(total)) != -1) {

					sb.append(new String(total, 0, c));

				}
				// The reply must be a JSON object with a status field; a non-JSON body or a
				// missing field throws and ends up in error.
				JSONObject temjson = new JSONObject(sb.toString());
				if (temjson.get("status").toString()
						.equalsIgnoreCase("success")) {
					// The saved User keeps the untrimmed form text rather than the trimmed values
					// that were sent, plus the ids, SMS code and discount values from the reply's
					// data object.
					User u = new User();
					u.setName(firstname.getText().toString());
					u.setPhone(phone.getText().toString());
					u.setEmail(email.getText().toString());
					u.setAddress(address.getText().toString());
					u.setPincode(pincode.getText().toString());
					u.setCity(city.getText().toString());
					JSONObject tempdata=temjson.getJSONObject("data");
					u.setUser_id(tempdata.getString("user_id"));
					u.setSmscode(tempdata.getString("code"));
					u.setSceauth(tempdata.getString("auth_secreac"));
					u.setDiscount_amount(tempdata.getString("coupon_amount"));
					u.setDiscount_type(tempdata.getString("discount_type"));
					u.setUser_type("customer");
					// Saved as registered but not active; onResume relies on exactly this pair to
					// tell that the SMS step is still pending.
					u.setIs_Active(false);
					u.setIs_register(true);
					UserSettings.Save(u, newuser.this);
				} else {
					// A non-success status becomes an exception, so the server's message reaches
					// the same catch as network and parsing failures and is later shown to the
					// user.
					throw new RuntimeException(temjson.getString("message")
							.toString());
				}

			} catch (Exception e) {

				e.printStackTrace();
				// Some exceptions carry a null message, so toString is used instead to keep error
				// non-empty.
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// pd was created in onPreExecute, which AsyncTask runs before doInBackground, so it is
			// already set here.
			pd.dismiss();
			if(error.trim().length()>0){
				AlertDialog.Builder alert = new AlertDialog.Builder(newuser.this);
				alert.setMessage(error);
				alert.setTitle(R.string.app_name);
				// The OK handler does nothing more than close the dialog, which leaves the user on
				// the form to try again.
				alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alert.show();
			}else{
				smspin();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(newuser.this, "", "Please Wait...");

			super.onPreExecute();

		}

	}
	
	/**
	 * Each call raises i so that onResume will not open a second prompt, and cancelling with back
	 * resets it to 0. Every failure path below comes back here through another smspin call, so the
	 * prompt repeats until activation succeeds or the user cancels.
	 */
	private void smspin(){
		i++;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Please enter the code sent to you by SMS");
		final EditText smscode=new EditText(this);
		smscode.setSingleLine();
		smscode.setInputType(InputType.TYPE_CLASS_NUMBER);	
		alert.setTitle(R.string.app_name);
		alert.setView(smscode);
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface dialog) {
				i=0;
			}
		});
		alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry is compared, ignoring case, with the code read back from UserSettings,
				// so the check also works when the prompt is reopened from onResume in a later
				// session.
				if(smscode.getText().toString().equalsIgnoreCase(UserSettings.getdata(newuser.this).getSmscode())){
					// Only OnSuccess and OnError act. Success finishes this activity once the user
					// confirms, and an error shows its message and then asks for the code again.
					new ActivateUserTask(newuser.this, new ActivateUserTask.ActivUserListener() {					
						@Override
						public void OnSuccess() {
							AlertDialog.Builder alert = new AlertDialog.Builder(newuser.this);
							alert.setMessage("Your registration successfully completed.");
							alert.setTitle(R.string.app_name);
							alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							alert.show();						
						}
						
						@Override
						public void OnExecute() {
							
						}
						
						@Override
						public void OnError(String error) {
							AlertDialog.Builder alert = new AlertDialog.Builder(newuser.this);
							alert.setMessage(error);
							alert.setTitle(R.string.app_name);
							alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									smspin();
								}
							});
							alert.show();
						}
					}).execute();
				}else{
					AlertDialog.Builder alert = new AlertDialog.Builder(newuser.this);
					alert.setMessage("SMS code not valid");
					alert.setTitle(R.string.app_name);
					alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							smspin();
						}
					});
					alert.show();
				}
			}
		});
		alert.show();
	}
	// nonzero while the SMS code prompt has been shown and not cancelled
	int i=0;
	/**
	 * The prompt reopens on resume only for a saved user with is_register true and is_Active
	 * false, and only while i is 0. That means no prompt has been shown since the last cancel, so
	 * returning to the activity does not stack a second prompt.
	 */
	@Override
	protected void onResume() {
		if(UserSettings.getdata(this).isIs_register() && !UserSettings.getdata(this).isIs_Active() && i==0){
			smspin();
		}
		super.onResume();
	}

}
