package org.norravia.Norravia;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.R;

/**
 * Activity that does nothing beyond setting its content view.
 */
public class BlankActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.id.admob_adView_320_50_test_3);
    }
}
