/*
 * Shows a layout with a password field and two buttons, then wires the buttons. Login compares the
 * typed text with Config.password; on a match it hides the keyboard, returns result 1 with an
 * intent naming Norravia and closes, otherwise it shows a short toast and stays open. The terms
 * button opens TermsAndConditionsActivity on top of this screen.
 */
package org.norravia.Norravia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.R;

import org.meldevo.Norravia.Norravia;

/**
 * The password screen shown before the app loads when Config.show_login_screen is set. Result 1
 * tells Norravia the password was right; any other result (back) brings this screen again.
 */
public class LoginActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.login);

		// Must follow setContentView, since the listeners look up views of that layout and
		// findViewById would return null before it.
		addEventListener();
	}

	private void addEventListener()
	{
		// Final so the login listener can read the field when clicked.
		final EditText code_input = (EditText) this.findViewById(R.id.code_input);
		Button code_login = (Button) this.findViewById(R.id.code_login);
		Button code_terms = (Button) this.findViewById(R.id.code_terms);

		code_login.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String password = code_input.getText().toString();
				// An empty field never passes, whatever Config.password holds.
				if (password.length() > 0 && password.compareTo(Config.password) == 0)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						imm.hideSoftInputFromWindow(code_input.getWindowToken(), 0);
					}
					Intent intent = new Intent(LoginActivity.this, Norravia.class);
					LoginActivity.this.setResult(1, intent);
					LoginActivity.this.finish();
				}
				else
				{
					Toast.makeText(LoginActivity.this, "Invalid password", Toast.LENGTH_SHORT).show();
				}
			}
		});

		code_terms.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivity(new Intent(LoginActivity.this, TermsAndConditionsActivity.class));
			}
		});
	}
}
