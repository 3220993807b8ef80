package com.dalmenix.lisync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds the app's progress notifications. The RemoteViews given to setContentView becomes the
 * notification's contentView, which the callers update in place.
 */
final class NotificationUtil {
    private Context m_ctx;
    private int m_icon;
    private String m_title;
    private String m_ticker = null;
    private RemoteViews m_contentView = null;
    private PendingIntent m_contentIntent = null;

    NotificationUtil(Context ctx, int icon, String title) {
        m_ctx = ctx;
        m_icon = icon;
        m_title = title;
    }

    void setTicker(String ticker) {
        m_ticker = ticker;
    }

    void setContentView(RemoteViews view) {
        m_contentView = view;
    }

    void setContentIntent(PendingIntent intent) {
        m_contentIntent = intent;
    }

    /**
     * Creates the channel where the platform has channels; creating an existing one again only
     * updates its name.
     */
    Notification getNotification(String channelId, String channelName) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mgr = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.createNotificationChannel(new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(m_ctx, channelId);
        } else {
            builder = new Notification.Builder(m_ctx);
        }
        builder.setSmallIcon(m_icon).setContentTitle(m_title).setTicker(m_ticker)
                .setContentIntent(m_contentIntent);
        Notification notif = builder.build();
        notif.contentView = m_contentView;
        return notif;
    }
}
