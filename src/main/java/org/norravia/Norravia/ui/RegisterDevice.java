/*
 * Activity that shows the main screen layout and, when created, sends a C2DM registration request
 * as a service intent. The request carries a sender address and a pending intent for this app,
 * both added before the service is started.
 */
package org.norravia.Norravia.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.R;

public class RegisterDevice extends Activity {

	static RegisterDevice activity;
	
	static final int PICK_CONTACT_REQUEST = 0;
	public static int THRESHOLD = 5;
	public static Boolean show_back_button = false;
	public static String log_dev = "LOG_DEV_USER";
	public static String mDeviceID;
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {    	  	        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main_screen);

        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		iHaveNoClueWhatThisSettingDoesButItIsRequiredForTheIntentToWorkSoIBetterSetIt(registrationIntent);
		registrationIntent.putExtra("sender", "c2dm-sender@mail.example");
		

		// The registration request goes out through startService, so the sender and app extras
		// must already be on the intent at this point.
		startService(registrationIntent);
                
    }
    
    public void iHaveNoClueWhatThisSettingDoesButItIsRequiredForTheIntentToWorkSoIBetterSetIt(Intent registrationIntent)
	{
		// A broadcast PendingIntent built from this context around an empty intent is attached
		// under the extra key app.
		registrationIntent.putExtra("app",PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.setPackage(getPackageName()); // the registration service is declared in this app's manifest
	}
    
    
}
