// Stand-in for the YouTube player activity com.keyes.youtube.OpenYouTubePlayerActivity: plays nothing;
// it shows which video it was asked to play, from the intent extra "VIDEO_ID", in a TextView with id
// android.R.id.text1.
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String videoId = getIntent().getStringExtra("VIDEO_ID");

		TextView text = new TextView(this);
		text.setId(android.R.id.text1);
		text.setGravity(Gravity.CENTER);
		text.setText(videoId == null || videoId.length() == 0 ? "No video to play" : "Playing video " + videoId);
		setContentView(text);
	}
}
