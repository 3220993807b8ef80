/*
 * Stack-based navigation that shows one ViewItem at a time inside a content ViewGroup. pushItem
 * initialises the item, pushes it, notifies the listener and then swaps the view. popItem reverses
 * this: it shows the previous item, then stops and destroys the popped one. View swaps are posted
 * to a Handler, so they run later on that handler's thread.
 */
package com.galraria.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Stack;

public class NavbarCtrl
{
	public interface IOnPop {public void onPop(ViewItem item);}
	
	private HashMap<String, Object> m_attributes;
	/**
	 * Created in the constructor, so it binds to the looper of the thread that builds the
	 * controller.
	 */
	public Handler m_uiHandler; 
	private ViewGroup m_contentView = null;	
	private Stack<ViewItem> m_stack = new Stack<ViewItem>();
	private NavbarCtrlListener m_listener = null;
	private Context m_context; 
	

	public NavbarCtrl(Context cxt, ViewGroup contentView) {
		this.m_context = cxt;
		this.m_uiHandler = new Handler();
		this.m_contentView = contentView;
	}
	
	
	public HashMap<String, Object> attributes() {
		if (this.m_attributes == null)
			this.m_attributes = new HashMap<String, Object>();
		
		return this.m_attributes;
	}
	
	
	public interface NavbarCtrlListener {
		public void onShowItem(boolean isPush, ViewItem cur, ViewItem dest);
	}
	
	
	public void setListener(NavbarCtrlListener listener) {
		m_listener = listener;
	}
	
	
	public ViewItem topItem() {
		return (m_stack.size() > 0) ? m_stack.peek() : null;
	}
	
	
	public int size() {
		return m_stack.size();
	}
	
	
	/**
	 * Replaces every child of the content view with the item's started view, sized to fill the
	 * parent.
	 */
	private void showItem(final ViewItem item) {
		m_uiHandler.post(new Runnable() {
			public void run() {
				m_contentView.removeAllViews();
				m_contentView.addView(item.start(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
	}
	
	public void pushItem(ViewItem item, Intent bookmark, IOnPop onPop) {
		ViewItem cur = topItem();
		item.init(m_context, this, bookmark);
		
		if (onPop != null) {
			// Stored under the key popItem looks up, so this callback runs when the item is later
			// popped.
			item.attributes().put("onPop", onPop);
		}
		
		m_stack.push(item);		
		if (m_listener != null) {
			m_listener.onShowItem(true, cur, item);
		}
		
		showItem(item);
	}
	
	public void pushItem(ViewItem item, Intent bookmark) {
		pushItem(item, bookmark, null);
	}

	
	public void popItem() {
		if (m_stack.size() <= 0)
			return;
		
		ViewItem item = m_stack.pop();
		ViewItem prev = topItem();

		// When the popped item was the last one, there is no listener call, redisplay or onPop
		// callback, but the item is still stopped and destroyed.
		if (prev != null) {
			if (m_listener != null) {
				m_listener.onShowItem(false, item, prev);
			}
			
			showItem(prev);
			
			if (item.attributes().containsKey("onPop")) {
				((IOnPop) item.attributes().get("onPop")).onPop(item);
			}
		}
		
		item.stop();
		item.destory();
	}

	public void destory() {
		for (ViewItem item : m_stack) {
			item.destory();
		}
	
		m_stack.clear();
	}
	
	
	public void sendActivityResult(int rqstID, int resultCode, Intent data) {
		ViewItem item = topItem();
		if (null == item)
			return;
		
		item.onActivityResult(rqstID, resultCode, data);
	}
}
