/*
 * Checks push registration under Robolectric. The launcher and the RegisterDevice screen each
 * start a C2DM REGISTER service intent. Running the registration service on that intent stores an
 * id in Config.pn_registration_id, which then appears in the server's devices file and in the
 * NativeWindowPlugin "pn" answer. nextRegister() drains the application's started-service queue
 * until it meets a REGISTER action. tearDown empties the stored id so it cannot leak into the next
 * test.
 */
package org.norravia.Norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.c2dm.RegistrationService;
import com.phonegap.api.PluginResult;
import com.tokudu.demo.PushNorraviaService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.meldevo.Norravia.Norravia;
import org.norravia.Norravia.ui.RegisterDevice;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import ro.prirorix.NativeWindowPlugin;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends AppTestSupport {

	@After
	public void tearDown() {
		Config.pn_registration_id = "";
	}

	private static String recorded(File devices) {
		try {
			return new String(Files.readAllBytes(devices.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	private static Intent nextRegister() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		// Each call consumes started services from the queue, so those before the REGISTER intent
		// are skipped for good. Returns null when none is left.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if ("com.google.android.c2dm.intent.REGISTER".equals(i.getAction())) return i;
		}
		return null;
	}

	@Test
	public void launcherRegistrationInstallsTheDeviceAndAnswersPn() throws Exception {
		// Fixes the device's ANDROID_ID so the recorded device entry can be found by it.
		android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "device-1");
		launch();
		Intent register = nextRegister();
		assertEquals("push-sender@example.com", register.getStringExtra("sender"));

		// Runs the registration service on the intent the launcher sent. settle then lets its work
		// finish before the id is read.
		Robolectric.buildService(RegistrationService.class, register).create().startCommand(0, 1);
		settle();
		String id = Config.pn_registration_id;
		assertTrue(id, id.length() > 0);

		File devices = servedFile("devices.json");
		// The devices file is written asynchronously, so this waits until it exists and holds the
		// new id.
		waitUntil(() -> devices.exists() && recorded(devices).contains(id));
		String recorded = recorded(devices);
		assertTrue(recorded, recorded.contains("device-1") && recorded.contains(id));

		// The plugin's "pn" action, called with no arguments and callback id "cb", reports the
		// stored id.
		PluginResult pn = new NativeWindowPlugin().execute("pn", new JSONArray(), "cb");
		assertEquals(PluginResult.Status.OK, pn.getStatus());
		assertTrue(pn.getJSONString(), pn.getJSONString().contains(id));
	}

	@Test
	public void registerDeviceScreenAsksForRegistration() {
		Robolectric.buildActivity(RegisterDevice.class).setup();
		Intent register = nextRegister();
		// This screen registers with a different sender from the launcher, and it targets the
		// app's own package.
		assertEquals("c2dm-sender@mail.example", register.getStringExtra("sender"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), register.getPackage());
	}

	@Test
	public void exitStopsThePushService() {
		Norravia.activity = Robolectric.buildActivity(Norravia.class).get();
		Norravia.finish_app();

		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(PushNorraviaService.class.getName(), stopped.getComponent().getClassName());
		// The app ends by killing its own process, and the check reads that back from
		// ShadowProcess.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
