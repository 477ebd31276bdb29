// Stand-in for Google's C2DM registration service (part of Google's services on the phone, which
// talks to Google's push servers): answers the service intent
// "com.google.android.c2dm.intent.REGISTER" (extras "app", the asking app's PendingIntent, and
// "sender") with the broadcast "com.google.android.c2dm.intent.REGISTRATION" to the asking app's
// package, carrying the extra "registration_id" that it makes up from the package and the sender
// (the same pair always gets the same id), or the extra "error" = "INVALID_SENDER" without a sender.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class RegistrationService extends Service {

	private static final String TAG = "C2DM";

	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && REGISTER.equals(intent.getAction())) {
			PendingIntent app = intent.getParcelableExtra("app");
			String sender = intent.getStringExtra("sender");
			if (app == null) {
				Log.e(TAG, "REGISTER without the \"app\" extra: nobody to answer");
			} else {
				String packageName = app.getCreatorPackage();
				Intent reply = new Intent(REGISTRATION);
				reply.setPackage(packageName);
				if (sender == null || sender.length() == 0) {
					reply.putExtra("error", "INVALID_SENDER");
				} else {
					reply.putExtra("registration_id", registrationId(packageName, sender));
				}
				sendBroadcast(reply);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	static String registrationId(String packageName, String sender) {
		return "C2DM-" + UUID.nameUUIDFromBytes((packageName + "\n" + sender).getBytes()).toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
