package org.norravia.Norravia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.meldevo.Norravia.Norravia;
import org.norravia.Norravia.Config;

/**
 * Takes the C2DM REGISTRATION answer to the REGISTER intent that the launcher and RegisterDevice send:
 * keeps the registration id for the plug-in's "pn" action and installs the device with the server.
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String registration_id = intent.getStringExtra("registration_id");
		if (registration_id == null) {
			Log.e("c2dm", "registration failed: " + intent.getStringExtra("error"));
			return;
		}
		Config.pn_registration_id = registration_id;
		new Thread() {
			public void run() {
				Norravia.dp.installDevice(Config.device_id, registration_id);
			}
		}.start();
	}

}
