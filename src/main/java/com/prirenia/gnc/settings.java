/*
 * Shows the user's profile in an editable form and handles the registration state around it. Each
 * onResume reads the stored User flags and takes one of three paths. Registered and active users
 * get a server profile fetch that fills the form. Registered but inactive users enter an SMS-code
 * activation loop through show and showalert. Unregistered users are offered the newuser screen.
 * The update button validates the fields in a fixed order, copies them onto the stored User and
 * sends it with UpdateProfileTask.
 */
package com.prirenia.gnc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.prirenia.model.UpdateProfile;
import com.prirenia.model.User;
import com.prirenia.task.ActivateUserTask;
import com.prirenia.task.GetProfileTask;
import com.prirenia.task.LoginUserTask;
import com.prirenia.task.UpdateProfileTask;
import com.prirenia.util.confogure.UserSettings;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class settings extends Activity{
	EditText name,phone,address,city,zip;
	EditText editemail;
	Spinner editstate;
	EditText editgoldcard;
	ImageButton backofset,home;
	Button update;
	UpdateProfile temp;
	int i=0;
	/**
	 * Holds the spinner entries from R.array.state_list in the same order as the adapter, so an
	 * index found here is a spinner position.
	 */
	List<CharSequence> itemList;
	protected void onCreate(Bundle savedstate){
		super.onCreate(savedstate);
		setContentView(R.layout.setting);
		((GNCApplication)getApplication()).getTracker(GNCApplication.TrackerName.APP_TRACKER);
		
		
		name=(EditText) findViewById(R.id.editusername);
		phone=(EditText) findViewById(R.id.editphnenumbr);
		address=(EditText) findViewById(R.id.editaddress);
		city=(EditText) findViewById(R.id.editcity);
		zip=(EditText) findViewById(R.id.editpincode);
		editemail=(EditText) findViewById(R.id.editemail);
		editstate=(Spinner) findViewById(R.id.editstate);
		editgoldcard=(EditText) findViewById(R.id.editgoldcard);
		
		CharSequence[] itemArray = getResources().getTextArray(R.array.state_list);
		 itemList = new ArrayList<CharSequence>(Arrays.asList(itemArray));
		//set adapter to dropbox
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, itemList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editstate.setAdapter(adapter);
		
		backofset=(ImageButton) findViewById(R.id.backofsetting);
		// Back only finishes this activity; unsaved edits are discarded.
		backofset.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {

				finish();
			}
		});
		
		
		
		
		update=(Button) findViewById(R.id.updt);
		
		update.setOnClickListener(new View.OnClickListener() {
			
		
			@Override
			public void onClick(View arg0) {
				
				// Only the first failing check is reported, in the order name, city, address,
				// phone, zip, email. For example, an empty name with an empty city shows only
				// "Please enter name.". Each of the first five checks is skipped when getText()
				// returns null.
				if(name.getText()!=null && name.getText().length()<=0)
				{
					showerror("Please enter name.");
				}else if(city.getText()!=null && city.getText().length()<=0)
				{
					showerror("Please enter city.");
				}else if(address.getText()!=null && address.getText().length()<=0)
				{
					showerror("Please enter address.");
				}
				else if(phone.getText()!=null && (phone.getText().length()<=0 || phone.getText().length()>10))
				{
					showerror("Please enter valid phone no.");
				}else if(zip.getText()!=null && zip.getText().length()<=0)
				{
					showerror("Please enter valid pin code.");
				}
				
				else if(editemail.getText()==null || editemail.getText().toString().equals("") || !isEmailValid(editemail.getText().toString()))
				{
					showerror("Invalid Email.");
				}
				
				else{
					// The form values overwrite fields on the User returned by
					// UserSettings.getdata, and that same object is passed to the task.
					User u= UserSettings.getdata(settings.this);
					u.setFname(name.getText().toString());
					u.setCity(city.getText().toString());
					u.setPincode(zip.getText().toString());
					u.setAddress(address.getText().toString());
					u.setPhone(phone.getText().toString()); 
					u.setEmail(editemail.getText().toString());
					// The spinner is always filled from state_list, so a selected item exists
					// whenever that array is non-empty.
					u.setState(editstate.getSelectedItem().toString());
					u.setGoldcard_number(editgoldcard.getText().toString());
					new UpdateProfileTask(settings.this, new UpdateProfileTask.LoginUserListener() {
						
						@Override
						public void OnSuccess() {
							// On success, pressing OK closes the settings screen.
							AlertDialog alertDialog = new AlertDialog.Builder(settings.this).create();
							alertDialog.setTitle(R.string.app_name);
							alertDialog.setMessage("User Details successfully updated.");
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
									}
								});
								alertDialog.show();
						}
						
						@Override
						public void OnExecute() {
							
						}
						
						@Override
						public void OnError(String error) {
							// On failure the dialog's OK only dismisses it, leaving the form open
							// with the user's input for another attempt.
							AlertDialog alertDialog = new AlertDialog.Builder(settings.this).create();
							alertDialog.setTitle(R.string.app_name);
							alertDialog.setMessage(error);
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									}
								});
								alertDialog.show();
						}
					},u ).execute();
					
							
				
				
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
	  * Runs whenever the activity returns to the foreground, so the profile is refetched or the
	  * prompts are shown again, for instance after coming back from newuser.
	  */
	 protected void onResume() {
		 if(UserSettings.getdata(this).isIs_register()&& UserSettings.getdata(this).isIs_Active())
		 {
		 new GetProfileTask(settings.this, new com.prirenia.task.GetProfileTask.LoginUserListener() {
				
				@Override
				public void OnSuccess() {
					// Fields are filled from the User as stored after GetProfileTask succeeds.
					User u= UserSettings.getdata(settings.this);
					name.setText(u.getFname());
					address.setText(u.getAddress());
					phone.setText(u.getPhone());
					editemail.setText(u.getEmail());
					zip.setText(u.getPincode());
					city.setText(u.getCity());
					editgoldcard.setText(u.getGoldcard_number());
					String state=u.getState();
					// The stored state string is matched against the state_list entries to find
					// its spinner position.
					int index = itemList.indexOf(state);
					  editstate.setSelection(index);
				}
				

				@Override
				public void OnExecute() {
					
				}

				@Override
				public void OnError(String error) {
					// When the profile cannot be loaded, OK closes the screen instead of showing
					// an empty form.
					AlertDialog alertDialog = new AlertDialog.Builder(settings.this).create();
					alertDialog.setTitle(R.string.app_name);
					alertDialog.setMessage(error);
					alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							finish();
							
							}
						});
						alertDialog.show();
				}
			}).execute();
		 }
		 else if(UserSettings.getdata(settings.this).isIs_register()&& !UserSettings.getdata(settings.this).isIs_Active())
			{
				
				// Registered but not yet activated: the user can enter the code, request a new one
				// or leave.
				android.app.AlertDialog.Builder alert=new android.app.AlertDialog.Builder(settings.this);
				alert.setTitle(R.string.app_name);
				alert.setMessage("Please enter the code sent to you by SMS");
				
				alert.setPositiveButton("Enter SMS Code", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						settings.this.show();
						
					}
				});
				alert.setNegativeButton("Request SMS code again", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Requesting the code again re-runs LoginUserTask; if the user is still
						// inactive on success, the code-entry dialog opens.
						new LoginUserTask(settings.this, new LoginUserTask.LoginUserListener() {
							
							@Override
							public void OnSuccess() {
								if(!UserSettings.getdata(settings.this).isIs_Active()){
									settings.this.show();
								}
							}
							
							@Override
							public void OnExecute() {
								
							}
							
							@Override
							public void OnError(String error) {
								
							}
						}).execute();
					}
				});
				alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Cancel leaves the screen, since the form is only usable by an active
						// user.
						arg0.dismiss();
						settings.this.finish();
					}
				});
				alert.show();
				
			}else {
				// Neither registered flag path applies, so the user is offered registration.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.app_name);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage("You are not a registered user. Please register your number");
		 
		        // Setting Positive "Yes" Button
		        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	// newuser starts on top of this activity; returning re-enters onResume and
		            	// re-checks the flags.
		            	Intent i1=new Intent(settings.this,newuser.class);
		            	startActivity(i1);
		            }
		        });
		 
		        // Setting Negative "NO" Button
		        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		               finish();
		            }
		        });
		 
		        // Showing Alert Message
		        alertDialog.setCancelable(false);
		        alertDialog.show();
			}
		 super.onResume();
	}

	/**
	 * Shows a validation message whose OK button only closes the dialog.
	 */
	private void showerror(String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 
        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);
 
        // Setting Dialog Message
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
		
	}
	/**
	 * Collects the SMS code in a numeric field. The trimmed input is compared, ignoring case, with
	 * the code held in UserSettings before ActivateUserTask is called. A mismatch goes to
	 * showalert with status 1, so the entry dialog reopens after OK. Cancel finishes the activity.
	 */
	private void show()
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage("Please enter the code sent to you by SMS");

			// Set up the input
		final EditText input = new EditText(this);
			// Numeric input for the SMS code
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			builder.setView(input);

			// Set up the buttons
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) {
			
			    	if(UserSettings.getdata(settings.this).getSmscode().equalsIgnoreCase(input.getText().toString().trim()))
			    	{
			    		// Activation success and failure both use status 0, so either message just
			    		// closes on OK.
			    		new ActivateUserTask(settings.this, new ActivateUserTask.ActivUserListener() {
							
							@Override
							public void OnSuccess() {
								showalert("Your device successfully activated",0);
							}
							
							@Override
							public void OnExecute() {
								
							}
							
							@Override
							public void OnError(String error) {
								showalert(error,0);
							}
						}).execute();
			    		
			    	}else {
			    		
			    		showalert("Invalid SMS Code",1);
					}
			       
			    }
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.cancel();
			        finish();
			    }
			});
			builder.show();

	 }
	/**
	 * status 1 reopens the code-entry dialog when OK is pressed; any other value only dismisses.
	 * For example, showalert("Invalid SMS Code", 1) leads back to show().
	 */
	private void showalert(String msg, final int status)
	{
	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 builder.setTitle(R.string.app_name);
	 builder.setMessage(msg);
	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
	    public void onClick(DialogInterface dialog, int which) {
	      if(status==1)
	      {
	    	  show();
	      }
	      else {
			dialog.dismiss();
		}
	    }
	});
	builder.show();
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    // Paired with reportActivityStart in onStart so analytics sees matching start and stop
	    // events for this screen.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this); // Google Analytics
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this); // Google Analytics
	}
}
