/*
 * Base activity that maps lifecycle callbacks to four abstract hooks: initialActivity runs before
 * the platform onCreate, restoreData before onStart, saveData after onPause and destoryActivity
 * after onDestroy.
 */
package com.galraria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class AbsShcActivity extends Activity
{
	protected StateBag application = StateBag.application();
	/**
	 * Keyed by the subclass name, so all instances of one activity class share this bag until it
	 * is removed.
	 */
	protected StateBag viewState = StateBag.viewState(this);

	public void clearViewState() {StateBag.removeViewState(this);}
	/**
	 * Keeps the view state, so the next instance of this class gets the same bag back.
	 */
	public void finishWithoutClearViewState() {super.finish();}


	@Override
	public void finish() {
		clearViewState();
		super.finish();
	}


	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id, Class<T> cls) {
		return (T) super.findViewById(id);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initialActivity();

		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onStart() {
		restoreData();
		super.onStart();
	}


	@Override
	protected void onPause() {
		super.onPause();
		saveData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryActivity();
	}
	

	/* functions */
	protected abstract void destoryActivity();
	protected abstract void initialActivity();
	protected abstract void restoreData();
	protected abstract void saveData();
}
