/*
 * Shows a sign-in screen where the user enters an app code or picks a demo, then closes and
 * returns a result to the activity that started it. Submit asks DataProcessClass.processAuthCode
 * to check the code and returns result 1 on success. Demo switches Config.api_key to the demo key
 * and rebuilds DataStorageClass's cache directory before returning 1. Back returns
 * RESULT_CANCELED.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

public class CodeLoginActivity extends Activity
{
	public DataProcessClass dp = new DataProcessClass();
	
	/**
	 * Static and filled only in onCreate, so it is null until this activity has been created once.
	 */
	public static String mDeviceID;
	
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  this.setContentView(R.layout.signin_simulator);
	   
	  addEventListener();
	  
	  mDeviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
	 }//onCreate
	 
	 
	 private void addEventListener()
	 {
		 final EditText code_input = (EditText) this.findViewById(R.id.code_input);
		 Button code_submit = (Button) this.findViewById(R.id.code_submit);
		 Button code_demo = (Button) this.findViewById(R.id.code_demo);
		 
		 // TYPE_NULL keeps the soft keyboard closed on launch; the focus listener switches the
		 // field to text input.
		 code_input.setInputType(InputType.TYPE_NULL);
		 code_input.setEnabled(true);
		 
		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 	if (imm != null) 
		 	{
				imm.hideSoftInputFromWindow(code_input.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(((LinearLayout) findViewById(R.id.container)).getWindowToken(), 0);
		 	}
		 
		 // Works as a placeholder: gaining focus clears the hint text, and losing focus with an
		 // empty field puts the hint back.
		 code_input.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				Log.d(Config.log_dev, "Focus on load = "+hasFocus);
				Log.d(Config.log_dev, "Focus when value length = "+((EditText) v).getText().toString().length());
				// Runs on every focus change, gained or lost, so TYPE_NULL lasts only until the
				// first one.
				code_input.setInputType(InputType.TYPE_CLASS_TEXT);
				if(hasFocus)
				 {
					if( ((EditText) v).getText().toString().compareTo("Enter your app id") == 0 )
					{
					 Log.d(Config.log_dev, "Clear content");
					 ((EditText) v).setText("");
					 v.refreshDrawableState();
					}
				 }
				 
				 if(!hasFocus)
				 {
				  if( ((EditText) v).getText().toString().compareTo("") == 0 )
				  {
				   Log.d(Config.log_dev, "Populate content");
				   ((EditText) v).setText("Enter your app id");
				   v.refreshDrawableState();
				  }
				 }
			}
		 });
		 
		 code_submit.setOnClickListener(new View.OnClickListener() 
		 {
			public void onClick(View v)
			{
				//DO AUTH
				int login_answer = dp.processAuthCode(code_input.getText().toString());
				// Both checks must pass: a return value of 1 and a non-empty field; any other
				// value, such as 0, shows the toast and keeps the screen open.
				if(login_answer==1 && code_input.getText().toString().length()>0)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 if (imm != null) 
					 {
					  imm.hideSoftInputFromWindow(code_input.getWindowToken(), 0);
					 }
					Intent intent = new Intent(CodeLoginActivity.this, Norravia.class);
					CodeLoginActivity.this.setResult(1, intent);
					CodeLoginActivity.this.finish();
				}
				else
				{
					Toast.makeText(CodeLoginActivity.this, "Invalid code", Toast.LENGTH_SHORT).show();
				}
			}
		});
		 
		code_demo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 if (imm != null) 
				 {
					imm.hideSoftInputFromWindow(code_input.getWindowToken(), 0);
				 }
				 // The constructor sets the preferences, then cacheDir is cleared and rebuilt
				 // with the demo api_key set below.
				 new DataStorageClass();
				 // The constructor builds the path only while cacheDir is null, so clearing it
				 // here makes the second call rebuild it with the demo key.
				 DataStorageClass.cacheDir = null;
				 Config.api_key = Config.api_key_demo;
				 new DataStorageClass();
				 Intent intent = new Intent(CodeLoginActivity.this, Norravia.class);
				 CodeLoginActivity.this.setResult(1, intent);
				 CodeLoginActivity.this.finish();
			}
		});
	 }
	 
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Held-key repeats are ignored; only the first Back event cancels and finishes.
	  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
	  {
	   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	   if (imm != null) 
	   {
	    imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.code_input)).getWindowToken(), 0);
	   }
	   Intent intent = new Intent(this, Norravia.class);
	   this.setResult(RESULT_CANCELED, intent);
	   this.finish();
	  }
	  return super.onKeyDown(0, event);
	 }
	 
	 
	 /**
	  * Runs processHome then processBackgrounds off the UI thread; exceptions are logged and
	  * swallowed, and it returns 0 either way.
	  */
	 private class AsyncLoad extends AsyncTask<Integer, Integer, Integer>
	 {
	  DataProcessClass dp = new DataProcessClass(); 
	  String[][] widgets;
	  
	  @Override
	  protected Integer doInBackground(Integer... integer) 
		{
		    try 
		    {
		     dp.processHome();
		     dp.processBackgrounds();
		    } 
		    catch (Exception err) 
		    {
		     Log.d(Config.log_dev, "Norravia load err - " + err.toString());
		     err.printStackTrace();
		    }
		    return 0;
		}
	  
	  protected void onProgressUpdate(Integer... progress) 
		{
			
		}
		
		protected void onPostExecute(Integer result) 
		{
			 
		}
	 }

}
