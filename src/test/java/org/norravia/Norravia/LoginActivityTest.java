/*
 * Checks the login screen reached when Config.show_login_screen is on. setUp sets the flag, builds
 * the launcher and then the LoginActivity it starts; tearDown clears the flag again. The right
 * password must finish the login, and once its result is handed back, the launcher must start the
 * five tabs. A wrong or empty password must show a toast and stay. The terms screen must close by
 * its button or by back.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.R;

/** Config.show_login_screen: the launcher asks for the password first. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {

	private Norravia main;
	private LoginActivity login;

	@Before
	public void setUp() {
		Config.show_login_screen = true;
		main = Robolectric.buildActivity(Norravia.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login is built from the launcher's own intent so it receives the same extras.
		login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	@After
	public void tearDown() {
		// Config is static and shared by every test in the same process, so the flag must be reset
		// or later launches would stop at the login.
		Config.show_login_screen = false;
	}

	@Test
	public void theRightPasswordOpensTheTabs() {
		((EditText) login.findViewById(R.id.code_input)).setText(Config.password);
		login.findViewById(R.id.code_login).performClick();

		assertTrue(login.isFinishing());
		// The login's result code and intent are delivered to the launcher by hand, as if the
		// login had returned to it.
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The launcher reacts to the result by starting the tab host, which is then built to count
		// its five tabs.
		Intent tabs = waitForNextActivity(main);
		assertEquals(TabbedListListActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(5, Robolectric.buildActivity(TabbedListListActivity.class, tabs).setup().get().getTabHost().getTabWidget().getTabCount());
	}

	@Test
	public void aWrongOrEmptyPasswordStays() {
		for (String password : new String[] {"wrong", ""}) {
			// Clears earlier toasts so each pass reads its own message.
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.code_input)).setText(password);
			login.findViewById(R.id.code_login).performClick();
			assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void termsOpenAndDoneOrBackReturns() {
		login.findViewById(R.id.code_terms).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());

		TermsAndConditionsActivity done = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
		assertEquals("Terms and conditions", text(done, R.id.terms_and_conditions));
		done.findViewById(R.id.done_button).performClick();
		assertTrue(done.isFinishing());

		// A second terms screen from the same intent checks the back key apart from the done
		// button, and neither may finish the login.
		TermsAndConditionsActivity back = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
		backKeyDown(back);
		assertTrue(back.isFinishing());
		assertFalse(login.isFinishing());
	}
}
