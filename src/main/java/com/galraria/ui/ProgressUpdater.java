/*
 * Shows a horizontal ProgressDialog driven by a background thread. The task reports its total and
 * position through the IProgressUpdate callbacks into volatile fields. Every two seconds the
 * thread copies them to the dialog as a percentage, until onStop sets the stop flag. Show must be
 * called to start that thread. Cancelling the dialog only raises the flag that the task reads
 * through isCancel.
 */
package com.galraria.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

public class ProgressUpdater implements IProgressUpdate {
	ProgressDialog	m_dlg;
	UpdateThread	m_thread;
	volatile boolean	m_isCancel = false;
	volatile long m_total = 0;
	volatile long m_cur = 0;
	volatile boolean	m_stopFlag = false;
	
	public ProgressUpdater(Context cxt, String title) {
		m_dlg = new ProgressDialog(cxt);
		m_dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dlg.setTitle(title);
		
		m_dlg.setMax(100);
		m_thread = new UpdateThread(this);
	}
	
	public ProgressDialog getDlg() {return m_dlg;}
	
	public void setCancel() {
		m_isCancel = true;
	}
		
	public void UpdateVal() {
		if (0==m_total)
			return;
		else {
			// Gives the percent of total: for example, cur 30 of total 120 gives 3000 / 120 = 25.
			// A zero total returns earlier, so there is no division by zero.
			int val = (int) (m_cur * 100 / m_total);
			m_dlg.setProgress(val);
		}
	}
	
	public boolean CheckAndStop() {
		if (m_stopFlag) {
			m_dlg.setProgress(100);
			return true;
		}
		else 
			return false;
	}
	
	public void Show() {
		m_dlg.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				setCancel();
			}
		});
		
		m_dlg.show();
		m_thread.start();
	}
	
	@Override
	public void onStart(long max) {
		m_total = max;
	}

	@Override
	public void onUpdate(long cur, long total) {
		m_cur = cur;
	}

	@Override
	public void onStop(boolean isCancel) {
		m_stopFlag = true;
		m_dlg.dismiss();
		m_thread = null;
	}

	public boolean isCancel() {return m_isCancel;}
	
	public void dismiss() {
		m_dlg.dismiss();
	}
	
	class UpdateThread extends Thread {
		ProgressUpdater m_updater;

		public UpdateThread(ProgressUpdater pUpdater) {
			m_updater = pUpdater;
		}
		
		@Override
		public void run() {
			while (false==m_updater.CheckAndStop()) {
				m_updater.UpdateVal();
				try {
					sleep(1000*2);
				} catch (InterruptedException e) {}
			}
		}
	}
}
