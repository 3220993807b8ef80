package com.dalmenix.lisync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    private String shownText() {
        SyncActivity a = Robolectric.setupActivity(SyncActivity.class);
        return ((TextView) a.findViewById(R.id.lbWifiInfo)).getText().toString();
    }

    @Test
    public void showsWifiAddressOrItsAbsence() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(ctx.getString(R.string.lb_sync_no_wifi_info), shownText());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.1"));
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals(String.format(ctx.getString(R.string.lb_sync_wifi_info_s), "192.168.0.1"), shownText());
    }
}
