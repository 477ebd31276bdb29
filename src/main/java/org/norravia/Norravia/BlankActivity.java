/*
 * Activity that only shows the blank layout.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.R;

public class BlankActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.blank);
    }
}
