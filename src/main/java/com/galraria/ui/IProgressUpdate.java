/*
 * Progress callbacks for a long task, plus a cancel flag the task polls.
 */
package com.galraria.ui;

public interface IProgressUpdate {
	void	onStart	(long max);
	void	onUpdate(long cur, long total);
	void	onStop	(boolean isCancel);
	boolean isCancel();
}
