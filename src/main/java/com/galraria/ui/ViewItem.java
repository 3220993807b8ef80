/*
 * Base for a view-backed screen piece with an activity-like lifecycle. init supplies context,
 * parent and intent; start lazily builds the view through create and onCreate, then calls onStart;
 * destory tears the view down. Results live in the shared attributes map.
 */
package com.galraria.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class ViewItem {

	public final static int RESULT_OK = -1;
	public final static int RESULT_CANCELED = 0;

	protected Context m_context = null;
	private Intent m_data = null;
	private HashMap<String, Object> m_attributes;
	private View m_view = null;
	protected Object m_parent;

	public void init(Context ctx, Object parent, Intent data) {
		m_context = ctx;
		m_data = data;
		m_parent = parent;
	}

	protected abstract void onCreate();

	protected abstract void onStart();

	protected abstract void onStop();

	protected abstract void onDestory();

	public Object parentCtrl() {
		return m_parent;
	}

	protected Intent getIntent() {
		return m_data;
	}

	public HashMap<String, Object> attributes() {
		if (m_attributes == null)
			m_attributes = new HashMap<String, Object>();
		return m_attributes;
	}

	/**
	 * Needs create or setContentView to have run first, since it searches m_view.
	 */
	public View findViewById(int id) {
		return m_view.findViewById(id);
	}

	public void setContentView(int layout_resource_id) {
		m_view = LayoutInflater.from(m_context).inflate(layout_resource_id,
				null);
	}

	public void setContentView(View v) {
		if (v != null)
			m_view = v;
	}
	
	public String getString(int id){
		return m_context.getString(id);
	}

	public void setResult(int resultCode) {
		attributes().put("resultCode", resultCode);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Reads the value stored by setResult, or RESULT_CANCELED when none was set.
	 */
	public int getResultCode() {
		return attributes().containsKey("resultCode") ? ((Integer) attributes().get(
				"resultCode")).intValue() : RESULT_CANCELED;
	}

	/**
	 * Builds the view once; onCreate should call setContentView, and if it doesn't, an empty
	 * LinearLayout is used so the result is never null.
	 */
	public View create() {
		if (m_view == null) {
			onCreate();
			if (m_view == null)
				m_view = new LinearLayout(m_context);
		}
		return m_view;
	}

	public View start() {
		create();
		onStart();
		return m_view;
	}

	public void stop() {
		onStop();
	}

	/**
	 * onDestory runs only if a view was built; clearing m_view makes the next create call onCreate
	 * again.
	 */
	public void destory() {
		if (m_view != null) {
			onDestory();
			m_view = null;
		}
	}
}
