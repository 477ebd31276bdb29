/*
 * Drives the launcher with Config.ask_for_code switched on, so that it starts the code screen
 * first, and checks where each way out of that screen leads. A known id or the demo button leads
 * to the tabs, and an empty or unknown id is refused with a toast. Back reopens the code screen,
 * and a shake on the tabs returns there. codeScreen, giveBack and tabsAfter replay by hand the
 * start-and-result round trip between the launcher and its child screens, in the order the system
 * would. setUp and tearDown set and reset the static flags that the tests share.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.R;

/** Config.ask_for_code: the launcher asks for an app id first. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginActivityTest extends AppTestSupport {

	/**
	 * The launcher is built fresh in each setUp, and every screen in these tests is reached
	 * through the intents it starts and the results handed back to it.
	 */
	private Norravia main;

	@Before
	public void setUp() {
		// The flag is set before the launcher is built, so that its setup already takes the
		// code-screen path.
		Config.ask_for_code = true;
		main = Robolectric.buildActivity(Norravia.class).setup().get();
	}

	@After
	public void tearDown() {
		// Both flags are static and would otherwise carry over into the next test, which would
		// then start on the code screen.
		Config.ask_for_code = false;
		Norravia.show_code_page = false;
	}

	/** The code screen the launcher opened last. */
	private CodeLoginActivity codeScreen() {
		// Takes the next intent the launcher started and fails unless it targets the code screen.
		// The screen is then built from that same intent, so it sees its extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CodeLoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CodeLoginActivity.class, next).setup().get();
	}

	/** Hands the screen's result to the launcher, as the system does when it finishes. */
	private void giveBack(Activity screen) {
		// A new intent naming the screen's class stands for the one the launcher started it with.
		// The code and data are read from what the finished screen set.
		Intent started = new Intent(main, screen.getClass());
		shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private TabbedListListActivity tabsAfter(CodeLoginActivity code) {
		// The code screen must have finished itself before its result is passed on. Otherwise the
		// launcher would react to a screen that is still showing.
		assertTrue(code.isFinishing());
		giveBack(code);
		// The tabs are built from the intent the launcher starts once it has received the code
		// screen's result.
		return Robolectric.buildActivity(TabbedListListActivity.class, waitForNextActivity(main)).setup().get();
	}

	@Test
	public void aKnownAppIdLoadsThatAppsTabs() {
		CodeLoginActivity code = codeScreen();
		((EditText) code.findViewById(R.id.code_input)).setText("YOUR_DEMO_API_KEY");
		code.findViewById(R.id.code_submit).performClick();

		// The tab titles for rows 0 and 4 and the navigation bar colour come from the demo app's
		// data. A cache dir path that names the id shows that storage moved to that app.
		TabbedListListActivity tabs = tabsAfter(code);
		assertEquals("Stories", tabTitle(tabs, 0));
		assertEquals("More", tabTitle(tabs, 4));
		assertEquals("#7A1E48", DataStorageClass.getData("navigation_bar"));
		assertTrue(DataStorageClass.cacheDir.getPath().contains("YOUR_DEMO_API_KEY"));
	}

	@Test
	public void anEmptyOrUnknownAppIdIsAnInvalidCode() {
		CodeLoginActivity code = codeScreen();
		EditText input = (EditText) code.findViewById(R.id.code_input);
		// All three ids, the empty one among them, are refused the same way: a toast is shown and
		// the screen stays open.
		for (String id : new String[] {"", "NOT_AN_APP", "Enter your app id"}) {
			// The toasts are reset so that each pass checks the toast from its own submit, not one
			// left over from the pass before.
			ShadowToast.reset();
			input.setText(id);
			code.findViewById(R.id.code_submit).performClick();
			assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
			assertFalse(code.isFinishing());
		}
		// The api key keeps its starting value, so no refused id changed which app is loaded.
		assertEquals("YOUR_API_KEY", Config.api_key);
	}

	@Test
	public void demoLoadsTheDemoApp() {
		CodeLoginActivity code = codeScreen();
		code.findViewById(R.id.code_demo).performClick();

		TabbedListListActivity tabs = tabsAfter(code);
		assertEquals("Stories", tabTitle(tabs, 0));
		assertEquals("#7A1E48", DataStorageClass.getData("navigation_bar"));
	}

	@Test
	public void backReopensTheCodeScreen() {
		CodeLoginActivity code = codeScreen();
		// Back finishes the code screen with a result that makes the launcher start the code
		// screen again, which the closing codeScreen call asserts.
		backKeyDown(code);
		assertTrue(code.isFinishing());
		giveBack(code);

		codeScreen();
	}

	@Test
	public void aShakeOnTheTabsReturnsToTheCodeScreen() throws Exception {
		// Registering an accelerometer with the shadow sensor manager lets the tabs find one and
		// listen to it, and lets the test push readings to them.
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadow = shadowOf(sensors);
		shadow.addSensor(accelerometer);
		CodeLoginActivity code = codeScreen();
		((EditText) code.findViewById(R.id.code_input)).setText("YOUR_API_KEY");
		code.findViewById(R.id.code_submit).performClick();
		TabbedListListActivity tabs = tabsAfter(code);

		// The first reading has gravity on z only, giving the listener an earlier reading for the
		// later, large x and y reading to differ from.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		Thread.sleep(150); // the listener takes one reading per 100 ms of the clock
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {250, 250, 9.8f}).build());

		assertTrue(tabs.isFinishing());
		// The tabs finish with result code 2. Handed to the launcher with a fresh intent naming
		// the tabs, that result leads back to the code screen.
		assertEquals(2, shadowOf((Activity) tabs).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, TabbedListListActivity.class), 2, shadowOf((Activity) tabs).getResultIntent());
		codeScreen();
	}

	@Test
	public void theTabsListenForShakesOnceUntilTheyGo() {
		ShadowSensorManager shadow = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		CodeLoginActivity code = codeScreen();
		code.findViewById(R.id.code_demo).performClick();
		giveBack(code);
		ActivityController<TabbedListListActivity> tabs = Robolectric.buildActivity(TabbedListListActivity.class, waitForNextActivity(main)).setup();
		// While the tabs are shown there is exactly one listener.
		assertEquals(1, shadow.getListeners().size());

		// A full pause, stop, restart cycle must not register a second listener. The settle call
		// lets any work posted during the cycle run before the count is taken again.
		tabs.pause().stop().restart().start().resume();
		settle();
		assertEquals(1, shadow.getListeners().size());

		// Destroying the tabs removes their listener, so nothing keeps listening after they are
		// gone.
		tabs.pause().stop().destroy();
		assertEquals(0, shadow.getListeners().size());
	}
}
