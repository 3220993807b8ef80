/*
 * Drives SyncActivity in Robolectric: the Wi-Fi label it shows and how it reacts to the finish
 * broadcast sent by notify_finish. Each check builds a fresh activity, so Wi-Fi state set on the
 * shadow manager before setup is what the label reflects.
 */
package com.dalmenix.lisync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    /**
     * A new activity each call, so the label reflects the Wi-Fi state at the time of the call.
     */
    private String shownText() {
        SyncActivity a = Robolectric.setupActivity(SyncActivity.class);
        return ((TextView) a.findViewById(R.id.lbWifiInfo)).getText().toString();
    }

    @Test
    public void showsWifiAddressOrItsAbsence() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no connection info set, the label shows the no-Wi-Fi text.
        assertEquals(ctx.getString(R.string.lb_sync_no_wifi_info), shownText());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.1"));
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // The address goes into the format string in dotted form.
        assertEquals(String.format(ctx.getString(R.string.lb_sync_wifi_info_s), "192.168.0.1"), shownText());
    }

    @Test
    public void finishBroadcastClosesTheScreen() {
        Context ctx = RuntimeEnvironment.getApplication();
        SyncActivity a = Robolectric.setupActivity(SyncActivity.class);
        // A null error finishes the screen without a dialog.
        SyncActivity.notify_finish(ctx, null);
        // The broadcast reaches the activity's receiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SyncActivity b = Robolectric.setupActivity(SyncActivity.class);
        // A non-null error shows a dialog titled with the app name whose message formats the error
        // text, and the screen still finishes.
        SyncActivity.notify_finish(ctx, "disk full");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.app_name), shadowOf(dlg).getTitle());
        assertEquals(String.format(ctx.getString(R.string.tips_error_occur_s), "disk full"), shadowOf(dlg).getMessage());
        assertTrue(b.isFinishing());
    }
}
