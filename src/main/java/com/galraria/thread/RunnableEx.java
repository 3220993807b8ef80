/*
 * Reports whether onRun is executing, and lets close clear that flag before onClose runs.
 */
package com.galraria.thread;

public abstract class RunnableEx implements Runnable 
{
	private volatile boolean m_runFlag = false;
	
	public boolean getRunFlag()
	{
		return m_runFlag;
	}

	protected abstract void onRun();
	public void run()
	{
		m_runFlag = true;
		onRun();
		m_runFlag = false;
	}

	protected abstract void onClose();
	public void close()
	{
		m_runFlag = false;
		onClose();
	}


}
