/*
 * Bound service that only logs an error-level message when something binds to it and returns a
 * plain Binder.
 */
package org.norravia.Norravia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class C2DMService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("c2dm","I was awakend by C2DM! ==================================================== ");
		
		return new Binder();	
	}

}
