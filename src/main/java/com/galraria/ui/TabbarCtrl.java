/*
 * Switches a content ViewGroup between ViewItems, each bound to a trigger view whose click
 * activates it. addItem initialises the item once per view and installs the click listener.
 * activeItem posts the switch to the handler, where the listener is told first, then the old item
 * is stopped and the new item's view replaces the content.
 */
package com.galraria.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.util.HashMap;

public class TabbarCtrl
{
	public interface TabbarCtrlListener {
		public void onActive(ViewItem cur, ViewItem dest);
	}
	
	private HashMap<String, Object> m_attributes;
	private Context m_context;
	public Handler m_uiHandler; 
	private ViewItem m_curItem = null;
	private ViewGroup m_contentView = null;	
	private HashMap<View, ViewItem> m_items = new HashMap<View, ViewItem>();
	private TabbarCtrlListener m_onActiveHandler = null;
	
	
	public TabbarCtrl(Context cxt, ViewGroup contentView) {
		this.m_context = cxt;
		this.m_uiHandler = new Handler();
		this.m_contentView = contentView;
	}
	
	
	public void setListener(TabbarCtrlListener listener) {
		m_onActiveHandler = listener;
	}
	
	
	public HashMap<String, Object> attributes() {
		if (this.m_attributes == null)
			this.m_attributes = new HashMap<String, Object>();
		
		return this.m_attributes;
	}
	
	
	public ViewItem curItem() {return m_curItem;}
	
	
	void activeItem(final ViewItem item) {
		m_uiHandler.post(new Runnable() {
			public void run() {
				// Checked inside the posted runnable, so clicking the active tab again does
				// nothing.
				if (m_curItem == item)
					return;
				
				if (m_onActiveHandler != null) {
					m_onActiveHandler.onActive(m_curItem, item);
				}
				
				m_contentView.removeAllViews();
				if (m_curItem != null) {
					m_curItem.stop();
				}
				m_contentView.addView(item.start(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				m_curItem = item;
			}
		});
	}
	
	
	public void active(View w) {
		if (m_items.containsKey(w)) {
			activeItem(m_items.get(w));
		}
	}
	
	
	public void addItem(ViewItem item, View w, Intent bookmark) {
		// A view that is already registered is ignored, so the first item bound to it stays.
		if (m_items.containsKey(w)) return;
		
		item.init(m_context, this, bookmark);
		item.attributes().put("triggerView", w);
	
		w.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				active(v);
			}
		});
		
		m_items.put(w, item);
	}

	
	public void destory() {
		for (ViewItem item : m_items.values()) {
			item.destory();
		}
	
		m_items.clear();
	}

	
	public void sendActivityResult(int rqstID, int resultCode, Intent data) {
		// Results go only to the active item; before any tab has been shown they are dropped.
		if (null == m_curItem)
			return;
		
		m_curItem.onActivityResult(rqstID, resultCode, data);
	}
}
