/*
 * Shows the device's IP information while a sync runs, then closes itself when a finish broadcast
 * arrives. notify_finish sends that broadcast from anywhere in the app, and the receiver,
 * registered in onStart, shows any error text in a message box before finishing.
 */
package com.dalmenix.lisync;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.galraria.ui.MessageBox;

public class SyncActivity extends Activity
{
	private static final String NOTIFICATION_FINISH = SyncActivity.class.getName() + ".NOTIFICATION_FINISH";
	private TextView m_lbWifiInfo;

	/**
	 * A null or empty error means success, so the activity just closes.
	 */
	public static void notify_finish(Context ctx, String error)
	{
		Intent i = new Intent(NOTIFICATION_FINISH);
		i.putExtra("error", error);
		ctx.sendBroadcast(i);
	}

	private BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String error = intent.getStringExtra("error");
			// Formats the error into tips_error_occur_s, then finishes the activity either way.
			if(error != null && !"".equals(error))
			{
				MessageBox.exception(SyncActivity.this, getString(R.string.app_name),
						String.format(getString(R.string.tips_error_occur_s), error));
			}

			SyncActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sync);
		
		m_lbWifiInfo = this.findViewById(R.id.lbWifiInfo);
		m_lbWifiInfo.setText( Util.getIPInfo(this) );
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		registerReceiver(m_receiver, new IntentFilter(NOTIFICATION_FINISH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(m_receiver);
	}
}
