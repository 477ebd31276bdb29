package org.norravia.Norravia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

/**
 * Shows a one-line message with a close button. The exact text "NO internet connection" makes
 * closing shut down the whole app.
 */
public class ShowAlert extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// get the view
		setContentView(R.layout.show_alert);
		
		// the active message
		String alert_message;
		
		DataStorageClass ds = new DataStorageClass();
		
		// get the intent from the activity
		Bundle incoming = getIntent().getExtras();
		if (incoming != null){ 
			if (incoming.getString("message") != null){
				alert_message = incoming.getString("message");
				// Stored so a later launch without a message extra can show the same text again.
				ds.addData("show_alert_message", alert_message);			
			} else {
				alert_message = ds.getData("show_alert_message").toString();
			}
		} else { 
			alert_message = ds.getData("show_alert_message").toString();
		}
		
		// for no internet
		final String message = alert_message;
		
		TextView text = (TextView) findViewById(R.id.blank_text);
		text.setText(alert_message);
		
		// attach a click listener to the button and finish on click
		Button button_close = (Button) findViewById(R.id.button_close);
		button_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// For any other message, start Norravia first when its static activity is null.
				if (message.compareTo("NO internet connection") != 0){
					if (Norravia.activity == null){
						Intent myIntent = new Intent(ShowAlert.this, Norravia.class);
						ShowAlert.this.startActivity(myIntent);
					}
				}
				// Case-sensitive exact match. It finishes the list activity and the app, then
				// kills the process.
				if (message.compareTo("NO internet connection") == 0){
					if (TabbedListListActivity.activity != null){
						TabbedListListActivity.activity.finish();
					}
					Norravia.finish_app();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					finish();
				}
			}
		});
	}
}
