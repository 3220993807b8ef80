/*
 * Holds a PowerManager wake lock acquired at creation, which stays held until release is called.
 * By default the level keeps the screen bright, and the activity overload tags the lock with the
 * activity's class name.
 */
package com.galraria.ui;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public final class ScreenWaker 
{
	private WakeLock m_locker;
	
	private ScreenWaker(WakeLock locker) {
		m_locker = locker;
	}
	
	
	static public ScreenWaker LockWake(Context cxt, String tag, int level) {
		PowerManager mgr = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
		WakeLock l = mgr.newWakeLock(level, tag);
		l.acquire();

		return new ScreenWaker(l);
	}
	
	
	static public ScreenWaker LockWake(Context cxt, String tag) {
		return LockWake(cxt, tag, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
	}
	
	
	static public ScreenWaker LockWake(Activity activity) {
		return LockWake(activity, activity.getClass().getName());
	}
	
	
	public void release() {
		try {
			// Exceptions are swallowed, so releasing a lock that is no longer held does not throw.
			m_locker.release();
		} catch (Exception e) {}
	}
}
