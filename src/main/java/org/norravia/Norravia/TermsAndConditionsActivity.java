package org.norravia.Norravia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.android.R;

public class TermsAndConditionsActivity extends Activity {
	
	Button done_button ;
	TextView terms_and_conditions;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        
        done_button = (Button) findViewById(R.id.done_button) ;
        terms_and_conditions = (TextView) findViewById(R.id.terms_and_conditions) ;
        
        // Done button click listener
        done_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Go back to the previous screen
                go_back();
            }
        });
        
        String terms_string = "Terms and conditions";
        
        // Set the terms and conditions in the TextView
        terms_and_conditions.setText(terms_string);
        
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event, so holding the key does not repeat it; the default
		// handling still runs afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			go_back();
		}
		return super.onKeyDown(keyCode, event);
	}

    /** Callback function called when the Done button is pressed */
	public void go_back() {
		// Returns to the previous activity on the stack.
		finish();
    }
   
}
