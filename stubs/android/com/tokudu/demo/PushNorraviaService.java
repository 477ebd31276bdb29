// Stand-in for the push-notification service com.tokudu.demo.PushNorraviaService (a long-lived
// connection to a push server on Android < 2.2): a Service that actionStart starts and actionStop
// stops; there is no push server to connect to, so it receives nothing.
package com.tokudu.demo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class PushNorraviaService extends Service {

	private static final String TAG = "PushNorraviaService";

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, PushNorraviaService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, PushNorraviaService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "started");
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "stopped");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
