package com.dalmenix.lisync;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.galraria.ui.ScreenWaker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Copies each item in order in a foreground service and refreshes a progress notification once a
 * second.
 */
public class CopyFilesService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private int m_progress = 0;

    private NotificationManager m_notifMgr = null;

    private String m_currentTitle = "Copying data...";// 当前的标题

    private String m_sucTips = "";

    private Notification m_notif;

    /**
     * Runs on the main thread. msg.obj is the percent that the timer read from m_progress.
     */
    private Handler m_handler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 通知标题
            m_notif.contentView.setTextViewText(R.id.title, m_currentTitle);
            // 进度条
            m_notif.contentView.setProgressBar(R.id.progress, 100, m_progress, false);
            // 副标题
            String subtitle = String.format("%d %%", msg.obj);
            m_notif.contentView.setTextViewText(R.id.subtitle, subtitle);
            if (m_notifMgr != null) {
                // Uses the same id as startForeground, so this updates the foreground notification
                // instead of adding a new one.
                m_notifMgr.notify(CopyFilesService.class.getName().hashCode(), m_notif);
            }
        }
    };

    private Thread m_thread = null;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Only one copy runs at a time. A start during a copy is ignored and its items are
        // dropped.
        if (m_thread != null) {
            return START_STICKY_COMPATIBILITY;
        }
        final ArrayList<Item> items = intent.getParcelableArrayListExtra("items");
        m_sucTips = intent.getStringExtra("suc");
        m_notifMgr = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtil n = new NotificationUtil(this, R.drawable.icon, "Copying data...");
        n.setTicker("Copying data...");
        n.setContentView(new RemoteViews(getPackageName(), R.layout.view_notif_progress));
        m_notif = n.getNotification(getClass().getName(), "Copy Data");
        startForeground(CopyFilesService.class.getName().hashCode(), m_notif);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = m_progress;
                m_handler.sendMessage(msg);
            }
        }, 0, 1000);
        m_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ScreenWaker sw = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    // Holds a full wake lock for the whole batch so the device stays awake during
                    // the copy.
                    sw = ScreenWaker.LockWake(CopyFilesService.this, this.getClass().getName(),
                            PowerManager.FULL_WAKE_LOCK);
                    byte[] buf = new byte[8192];
                    for (Item item : items) {
                        is = null;
                        os = null;
                        long fileLength = -1;
                        String fileName = null;
                        if (item.m_src.startsWith("content://")) {
                            Uri u = Uri.parse(item.m_src);
                            AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(u, "r");
                            // The length can be AssetFileDescriptor.UNKNOWN_LENGTH (-1), and then
                            // progress stays at 0.
                            fileLength = afd.getLength();
                            is = afd.createInputStream();
                            fileName = new File(u.getPath()).getName();
                        } else {
                            File srcFile = new File(item.m_src);
                            // A source that is missing or is not a regular file is skipped without
                            // stopping the batch.
                            if (!srcFile.isFile()) {
                                continue;
                            }
                            fileLength = srcFile.length();
                            is = new FileInputStream(srcFile);
                            fileName = srcFile.getName();
                        }
                        if (item.m_dest.startsWith("content://")) {
                            Uri u = Uri.parse(item.m_dest);
                            AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(u, item.m_destMode);
                            os = afd.createOutputStream();
                        } else {
                            os = new FileOutputStream(item.m_dest);
                        }
                        // Set before copying, so the next timer tick shows the new file name.
                        m_currentTitle = "Copying " + fileName;
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        long sum = 0;
                        try {
                            bis = new BufferedInputStream(is);
                            bos = new BufferedOutputStream(os);
                            int read;
                            while (true) {
                                read = bis.read(buf, 0, buf.length);
                                if (read < 0) {
                                    break;
                                }
                                if (read == 0) {
                                    continue;
                                }
                                bos.write(buf, 0, read);
                                sum += read;
                                if (fileLength > 0) {
                                    // Percent of the current file only. For example, 4096 of 8192
                                    // bytes gives 50. The long product avoids int overflow.
                                    m_progress = (int) (sum * 100 / fileLength);
                                } else {
                                    m_progress = 0;
                                }
                            }
                            bos.flush();
                        } finally {
                            if (bis != null) {
                                bis.close();
                            }
                            if (bos != null) {
                                bos.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // 出错时停止复制
                    // The open SyncActivity shows the error, then closes.
                    SyncActivity.notify_finish(CopyFilesService.this, e.toString());
                } finally {
                    // Closes the streams of an item that failed before its copy began. Closing an
                    // item's streams again after its copy does nothing.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                    }
                    if (sw != null) {
                        sw.release();
                    }
                    // 关闭标题更新任务
                    timer.cancel();
                    // Gives queued handler messages time to run first. An update handled after
                    // cancelAll would show the notification again.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    if (m_notifMgr != null) {
                        // Clears every notification of this app, including the progress one.
                        m_notifMgr.cancelAll();
                    }
                    // Cleared so that a later start command can begin a new copy.
                    m_thread = null;
                    // 停止服务
                    CopyFilesService.this.stopSelf();
                }
            }
        });
        // 启动复制线程
        m_thread.start();
        // The service is not restarted after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Fields are written to and read from the Parcel in the same order. That order must stay in
     * step in both places.
     */
    public static class Item implements Parcelable {
        String m_src;

        String m_dest;

        String m_destMode;

        public Item(String src, String dest) {
            m_src = src;
            m_dest = dest;
            // The default mode "wt" opens the destination for writing and truncates it.
            m_destMode = "wt";
        }

        public Item(String src, String dest, String destMode) {
            m_src = src;
            m_dest = dest;
            m_destMode = destMode;
        }

        private Item(Parcel in) {
            m_src = in.readString();
            m_dest = in.readString();
            m_destMode = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m_src);
            dest.writeString(m_dest);
            dest.writeString(m_destMode);
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
