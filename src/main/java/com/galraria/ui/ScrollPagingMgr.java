/*
 * Pages an AbsListView by gestures. Touch events record the vertical length of the last drag, and
 * scroll events record the first and last visible positions. When scrolling goes idle, the manager
 * moves one page back or forward. Moving to a page asks the handler for that page's data and
 * passes it to onUIUpdate. reset must be called with the record count before any page can be
 * reached, because totalPages starts at zero.
 */
package com.galraria.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public class ScrollPagingMgr 
{
	public interface OnUpdateHandler {
		Object getPagingData(ScrollPagingMgr pager);
		void onUIUpdate(Object data, ScrollPagingMgr pager);
	}

	// data
	public Integer curPage = 1;
	public Integer pageSize;
	public Integer totalPages = 0;
	public Long totalRecords = 0L; 
	
	// scroll load with ui
	int 	m_lastItemPos = 0;
	/**
	 * Starts at -1 so the top-of-list check cannot match before the first scroll event.
	 */
	int		m_firstItemPos = -1;
	boolean m_idleFlag = false;
	/**
	 * Positive when the finger moved up and negative when it moved down; it is set only on
	 * ACTION_UP.
	 */
	float	m_touchLength = 0;
	float	m_lastTouchY = 0;
	private int	m_pagingDirection = 0;
	private OnUpdateHandler m_onupdate;
	private AbsListView m_view;
	Context m_context;
	
	public ScrollPagingMgr(Context cxt, AbsListView view, int pageSize, OnUpdateHandler onUpdate) {
		super();
		
		this.m_context = cxt;
		this.m_view = view;
		this.pageSize = pageSize;
		this.m_onupdate = onUpdate;

		this.m_view.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onScrollHandle(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				m_firstItemPos = firstVisibleItem;
				m_lastItemPos = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		this.m_view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent evt) {
				if (MotionEvent.ACTION_DOWN == evt.getAction()) { // is down
					m_touchLength = 0;
					m_lastTouchY = evt.getY();
				}
				else if (MotionEvent.ACTION_UP == evt.getAction()) { // is up
					m_touchLength = m_lastTouchY - evt.getY();
					m_lastTouchY = 0;
				}
				
				// Returning false leaves the touch to the list, so normal scrolling still happens.
				return false;
			}
		});
	}
	
	
	private boolean checkGoPage(int page) {
		return (page >= 1 && page <= totalPages && totalRecords > 0);
	}
	
	
	public void reset(long totalRecords, int toPage) {
		this.totalRecords = totalRecords;
		// Rounds up: for example, 45 records with pageSize 20 gives ceil(2.25) = 3 pages. Zero
		// records gives zero pages and an empty update.
		totalPages = (int) Math.ceil(this.totalRecords.doubleValue() / (double) pageSize);
		if (totalPages <= 0) {
			curPage = 0;
			m_onupdate.onUIUpdate(null, this);
			return;
		}

		if (!checkGoPage(toPage)) {
			toPage = totalPages; // 默认总是显示最后页
		}
		
		goPage(toPage);
	}
	
	
	public boolean goPage(int page) {
		if (!checkGoPage(page)) {
			return false;
		}
		
		curPage = page;
		m_onupdate.onUIUpdate(m_onupdate.getPagingData(this), this);
		return true;
	}
	
	
	public boolean firstPage() {return goPage(1);}
	public boolean prevPage() {return goPage(curPage - 1);}
	public boolean nextPage() {return goPage(curPage + 1);}
	public boolean lastPage() {return goPage(totalPages);}
	
	
	public void pagingUIUpdate() {
		// After a forward page the list jumps to its top; after a backward page it is positioned
		// at its end.
		if (m_pagingDirection > 0) {
			m_view.setSelection(0);
		}
		else if (m_pagingDirection < 0) {
			m_view.setSelection(m_view.getCount());
		}
	}
	
	
	void onScrollHandle(int scrollState) {
		// 在滚动停止后触发事件
		// 顶部翻页：首项 && 手势为向下；底部翻页：最后一项 && 手势为向上
		if (OnScrollListener.SCROLL_STATE_IDLE != scrollState) {
			return;
		}
		
		if (!m_idleFlag) { // 每两次空闲状态只处理一次
			m_idleFlag = true;
			return;
		}
		else {// 开始处理翻页逻辑
			m_idleFlag = false;
		}
		
		if ((m_firstItemPos == 0) && (m_touchLength < 0)) {
			// 滚动到顶端，且上一个手势为向下翻动
			m_pagingDirection = -1;
			if (prevPage()) {
				pagingUIUpdate();
			}
		}
		else if (m_lastItemPos == pageSize - 1 && m_touchLength > 0) {
			// 滚动到底部，且上一个手势为向上翻动
			m_pagingDirection = 1;
			if (nextPage()) {
				pagingUIUpdate();
			}
		}
		
	}
}
