/*
 * Key-value stores shared through static fields: one application-wide bag and one bag per class
 * name. Each bag is created on first request and kept until removed. get returns the given default
 * when the key is absent; otherwise it casts the stored value, unchecked, to the caller's type.
 */
package com.galraria.ui;

import android.app.Activity;

import java.util.HashMap;

public final class StateBag
{
	private HashMap<Object, Object> m_state;
	
	static private StateBag g_application; 
	static private HashMap<String, StateBag> g_viewstates = new HashMap<String, StateBag>();
	
	
	public StateBag() {
		m_state = new HashMap<Object, Object>();
	}


	static public StateBag application() {
		if (g_application == null)
			g_application = new StateBag();
		
		return g_application;
	}
	

	static public StateBag viewState(Activity activity) {
		return viewState(activity.getClass());
	}
	
	
	static public StateBag viewState(Class<?> cls) {
		String typename = cls.getName();
		
		if (!g_viewstates.containsKey(typename))
			g_viewstates.put(typename, new StateBag());
	
		return g_viewstates.get(typename);
	}
	

	static public void removeViewState(Activity activity) {
		removeViewState(activity.getClass());
	}


	static public void removeViewState(Class<?> cls) {
		String typename = cls.getName();
		
		if (!g_viewstates.containsKey(typename)) return;
		else  g_viewstates.remove(typename);
	}
	

	@SuppressWarnings("unchecked")
	public <T> T get(Object key, T defaultVal) {
		// A key stored with a null value counts as present, so get returns null rather than the
		// default.
		if (!m_state.containsKey(key))
			return defaultVal;
		else 
			return (T) m_state.get(key);
	}


	public void set(Object key, Object val) {
		m_state.put(key, val);
	}


	public void remove(Object key) {
		if (!m_state.containsKey(key)
			) return;
		else m_state.remove(key);
	}
}
