/*
 * Copies chat and message rows from a source SQLite database into a destination reached through
 * SaveDataHandler, on a background thread, while a progress notification updates once a second.
 * run first adds the missing chat_list keys, then replaces every row of messages inside one
 * destination transaction, so a failure rolls the whole copy back. After the commit it recomputes
 * each chat's summary columns and vacuums the destination. The outcome reaches OnEnd through the
 * same Handler that redraws the notification, and cleanup always closes both databases and cancels
 * the notification.
 */
package com.dalmenix.lisync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.galraria.ui.ScreenWaker;

import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RestoreWAMessagesThread extends Thread
{
	/**
	 * Called once per run, on the handler's thread: with true and null after a commit, or with
	 * false and the exception that stopped the copy.
	 */
	public static interface OnEnd
	{
		void onEnd(boolean bSuccess, Exception e);
	}

	private Context m_ctx = null;
	private String m_srcDbPath = null;
	/**
	 * Percentage from 0 to 100, written by the copy loop and read by the timer task on each tick.
	 */
	private int m_progress = 0;
	private NotificationManager m_manager = null;
	private Notification m_notif = null;
	private String m_currentTitle = "Restoring messages...";
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * constructor must run on a thread with a Looper; progress ticks and OnEnd both run there.
	 */
	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			m_notif.contentView.setTextViewText(R.id.title, m_currentTitle);
			m_notif.contentView.setProgressBar(R.id.progress, 100, m_progress, false);
			// msg.obj is the progress boxed when the timer fired, so a value of 42 shows as "42
			// %".
			m_notif.contentView.setTextViewText(R.id.subtitle, String.format("%d %%", msg.obj));
			if (m_manager != null)
				m_manager.notify(0, m_notif);
		}
	};
	
	public String currentTitle(){
		return m_currentTitle;
	}
	
	/**
	 * Destination of the copy, where query serves both for reads and for statements with no
	 * result; endTrans is only called to abandon an open transaction.
	 */
	public interface SaveDataHandler
	{
		Cursor query(String sql);
		long insert(String table, ContentValues values);
		void beginTrans();
		void commitTrans();
		void endTrans();
		void close();		
	}
	
	/**
	 * cls is the activity opened when the notification is tapped; the notification is built here
	 * but is only posted on the first timer tick.
	 */
	public RestoreWAMessagesThread(Context ctx, Class<?> cls, String srcDbPath, SaveDataHandler hdest, OnEnd onEnd)
	{
		m_ctx = ctx;
		m_srcDbPath = srcDbPath;
		m_hdest = hdest;
		m_onEnd = onEnd;
		
		m_manager = (NotificationManager) m_ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationUtil notifUtil = new NotificationUtil(m_ctx, R.drawable.icon, "Copying data...");
		notifUtil.setContentIntent(PendingIntent.getActivity(m_ctx, 0, new Intent(m_ctx, cls), 0));
		notifUtil.setContentView(new RemoteViews(m_ctx.getPackageName(), R.layout.view_notif_progress));
		m_notif = notifUtil.getNotification(getClass().getName(), getClass().getName());
	}	
		
	@Override
	public void run() 
	{
		SQLiteDatabase srcdb = null;
		boolean bInTrans = false;
		ScreenWaker waker = null;
		// Created outside the try so that the finally block can always cancel it.
		Timer timer = new Timer();

		try
		{
			waker = ScreenWaker.LockWake(m_ctx, getClass().getName(), PowerManager.FULL_WAKE_LOCK);
			
			TimerTask timerTask = new TimerTask(){
				@Override
				public void run() 
				{
					Message msg = new Message();
					msg.what = 0;
					msg.obj = m_progress;
					m_handler.sendMessage(msg);
				}	 
			};
		
			// Fires at once and then every second until the finally block cancels the timer.
			timer.schedule(timerTask, 0, 1000);

			srcdb = SQLiteDatabase.openDatabase(m_srcDbPath, null, 0);
			m_hdest.beginTrans();
			// Set right after beginTrans so that any later exception makes the finally block roll
			// back.
			bInTrans = true;

			// Keys already in the destination's chat_list, so a chat is only inserted when it is
			// new.
			HashSet<String> indexes = new HashSet<String>();
			Cursor cur = null;
			
			try
			{
				cur = m_hdest.query("select key_remote_jid from chat_list where key_remote_jid like '%@s.whatsapp.net'");
				while(cur.moveToNext())
					indexes.add(cur.getString(0));
			}finally{
				if (cur != null)
					cur.close();
				cur = null;
			}

			try{
				cur = srcdb.rawQuery("select * from chat_list where key_remote_jid like '%@s.whatsapp.net'", null);
				while(cur.moveToNext())
				{
					String key_remote_jid = cur.getString(cur.getColumnIndex("key_remote_jid"));
					if (!indexes.contains(key_remote_jid))
					{
						ContentValues v = new ContentValues();
						v.put("key_remote_jid", key_remote_jid);
						m_hdest.insert("chat_list", v);
					}
				}
			}finally{
				if (cur != null)
					cur.close();
				cur = null;
			}

			// Both deletes run inside the transaction, so a failed copy restores the old messages.
			exec("delete from messages");
			exec("delete from messages_fts;");

			try
			{
				cur = srcdb.rawQuery("select * from messages", null);
	
				int count = cur.getCount();
				int i = 0;
	
				while (cur.moveToNext()) {
					i++;
					// Guards against dividing by zero when the source has no messages.
					if (count > 0)
					{
						// Integer division: the 3rd of 12 rows gives 3 * 100 / 12 = 25.
						m_progress = (i * 100 / count);
					}

					ContentValues v = new ContentValues();

					// Every column below is looked up by name, so the source messages table must
					// have all of them.
					v.put("_id", cur.getLong(cur.getColumnIndex("_id")));
					v.put("key_remote_jid", cur.getString(cur.getColumnIndex("key_remote_jid")));
					v.put("key_from_me", cur.getInt(cur.getColumnIndex("key_from_me")));
					v.put("key_id", cur.getString(cur.getColumnIndex("key_id")));
					v.put("status", cur.getInt(cur.getColumnIndex("status")));
					v.put("data", cur.getString(cur.getColumnIndex("data")));
					v.put("timestamp", cur.getLong(cur.getColumnIndex("timestamp")));

					v.put("media_url", cur.getString(cur.getColumnIndex("media_url")));
					v.put("media_mime_type", cur.getString(cur.getColumnIndex("media_mime_type")));
					v.put("media_wa_type", cur.getString(cur.getColumnIndex("media_wa_type")));

					v.put("media_size", cur.getLong(cur.getColumnIndex("media_size")));
					v.put("media_name", cur.getString(cur.getColumnIndex("media_name")));
					v.put("media_caption", cur.getString(cur.getColumnIndex("media_caption")));

					v.put("media_hash", cur.getString(cur.getColumnIndex("media_hash")));
					v.put("media_duration", cur.getLong(cur.getColumnIndex("media_duration")));
					v.put("origin", cur.getInt(cur.getColumnIndex("origin")));

					v.put("latitude", cur.getDouble(cur.getColumnIndex("latitude")));
					v.put("longitude", cur.getDouble(cur.getColumnIndex("longitude")));

					v.put("thumb_image", cur.getBlob(cur.getColumnIndex("thumb_image")));
					v.put("remote_resource", cur.getString(cur.getColumnIndex("remote_resource")));

					v.put("received_timestamp", cur.getLong(cur.getColumnIndex("received_timestamp")));
					v.put("send_timestamp", cur.getLong(cur.getColumnIndex("send_timestamp")));
					v.put("receipt_server_timestamp", cur.getLong(cur.getColumnIndex("receipt_server_timestamp")));

					v.put("receipt_device_timestamp", cur.getLong(cur.getColumnIndex("receipt_device_timestamp")));
					v.put("read_device_timestamp", cur.getLong(cur.getColumnIndex("read_device_timestamp")));
					v.put("played_device_timestamp", cur.getLong(cur.getColumnIndex("played_device_timestamp")));

					v.put("raw_data", cur.getBlob(cur.getColumnIndex("raw_data")));
					v.put("recipient_count", cur.getInt(cur.getColumnIndex("recipient_count")));
					v.put("participant_hash", cur.getString(cur.getColumnIndex("participant_hash")));
					v.put("starred", cur.getInt(cur.getColumnIndex("starred")));
					v.put("quoted_row_id", cur.getLong(cur.getColumnIndex("quoted_row_id")));
					v.put("mentioned_jids", cur.getString(cur.getColumnIndex("mentioned_jids")));

					// A failed insert returns -1, which fails the restore and rolls it back.
					if (m_hdest.insert("messages", v) < 0)
						throw new SQLException("Failed to insert message " + v.get("_id"));
				}
			}finally{
				if (cur != null)
					cur.close();
				cur = null;
			}

			m_hdest.commitTrans();
			// Cleared after the commit so the finally block does not end the transaction a second
			// time.
			bInTrans = false;
			
			// These run after the commit and set each chat's sort time and last message ids from
			// the copied rows; SQLite's max over no rows gives NULL.
			exec("update chat_list set sort_timestamp=(select max(timestamp) from messages as m where m.key_remote_jid=chat_list.key_remote_jid)");
			exec("update chat_list set message_table_id=(select max(_id) from messages where chat_list.key_remote_jid=key_remote_jid)");
			exec("update chat_list set last_message_table_id=(select max(_id) from messages where chat_list.key_remote_jid=key_remote_jid)");

			// SQLite rejects VACUUM inside a transaction, so it comes after the commit.
			exec("VACUUM");
			if (m_onEnd != null)
			{
				m_handler.post(new Runnable()
				{
					@Override
					public void run() {
						m_onEnd.onEnd(true, null);
					}						
				});
			}
			
			if (waker != null)
				waker.release();
			
			waker = null;
		
		}catch(Exception e)
		{
			// The caught exception is passed on unchanged; the finally block below has already
			// rolled back by the time the posted callback runs.
			if (m_onEnd != null)
			{
				m_handler.post(new Runnable()
				{
					@Override
					public void run() {
						m_onEnd.onEnd(false, e);
					}						
				});
			}
		}finally{
			if (waker != null)
				waker.release();
			waker = null;
			timer.cancel();
			if (srcdb != null)
				srcdb.close();
			// Rolls back only if the commit was never reached.
			if (bInTrans)
				m_hdest.endTrans();
			m_hdest.close();
			try
			{
				// Waits one second before cancelAll, which removes every notification this app has
				// posted, not only id 0.
				Thread.sleep(1000);
			}catch(InterruptedException e)
			{
			}
			m_manager.cancelAll();
		}
	}
	
	/**
	 * Runs a statement through the destination and closes the cursor it returns.
	 */
	private void exec(String sql)
	{
		Cursor cur = m_hdest.query(sql);
		if (cur != null)
			cur.close();
	}

	/**
	 * Writes straight to a database file opened at construction; each instance is meant for one
	 * run, since close shuts the file.
	 */
	public static class DBSaveDataHandler implements SaveDataHandler
	{
		private SQLiteDatabase m_db = null;
		public DBSaveDataHandler(String path)
		{
			m_db = SQLiteDatabase.openDatabase(path, null, 0);
		}

		@Override
		public Cursor query(String sql) {
			Cursor cur = m_db.rawQuery(sql, null);
			// rawQuery runs the statement only when its cursor is first read, so read it here.
			cur.getCount();
			return cur;
		}

		@Override
		public long insert(String table, ContentValues v) {
			return m_db.insert(table, null, v);
		}

		@Override
		public void beginTrans() {
			m_db.beginTransaction();
		}

		@Override
		public void commitTrans() {
			// Without setTransactionSuccessful, endTransaction would roll back instead.
			m_db.setTransactionSuccessful();
			m_db.endTransaction();			
		}

		@Override
		public void endTrans() {
			// The success flag is not set here, so this rolls the transaction back.
			m_db.endTransaction();
		}
		
		public void close()
		{
			m_db.close();
		}
	}
	
	
	/**
	 * Sends every operation to a fixed content URI: SQL travels as the selection string, and
	 * transaction steps travel as marker selections.
	 */
	public static class ContentProviderSaveDataHandler implements SaveDataHandler
	{
		private ContentResolver m_cr = null; 
		static Uri desturi = Uri.parse("content://com.shc.AppFileProvider.whatsapp/msgstore.db");
		
		public ContentProviderSaveDataHandler(Context ctx)
		{
			m_cr = ctx.getContentResolver();
		}

		@Override
		public Cursor query(String sql) {
			return m_cr.query(desturi, null, sql, null, null);
		}

		@Override
		public long insert(String table, ContentValues v)
		{
			// Returns the row id parsed from the last path segment of the returned URI, or 0 when
			// the provider returns no URI or one without segments.
			Uri ret = m_cr.insert(Uri.withAppendedPath(desturi, table), v);
			if (ret != null)
			{
				List<String> segs = ret.getPathSegments();
				if (segs.size() > 0)
				{
					return Long.parseLong(segs.get(segs.size() - 1));
				}
			}
			
			return 0;
		}
		
		@Override
		public void beginTrans() {
			// The provider is expected to treat this marker selection as a command, not as SQL.
			m_cr.query(desturi, null, "--begin_trans", null, null);
		}

		@Override
		public void commitTrans() {
			m_cr.query(desturi, null, "--commit_trans", null, null);		
		}

		@Override
		public void endTrans() {
			m_cr.query(desturi, null, "--rollback_trans", null, null);
		}
		
		public void close()
		{
			
		}
	}
	
	private SaveDataHandler m_hdest = null;
	private OnEnd m_onEnd = null;
}
