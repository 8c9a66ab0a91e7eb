/*
 * Holds patch progress values and the views that show them, with one Runnable per view that pushes
 * the current value onto it. The getters are synchronized on the instance. Each Runnable checks
 * its own dirty flag and leaves its view unchanged while that flag is zero.
 */
package com.caldabex.vipre.engine;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavan.rtpatch.apply.a;

public class PatchProgress implements a
{
	TextView titleText;
	TextView messageText;
	ProgressBar overallBar;
	ProgressBar fileBar;
	private int overallMax = 0;
	private int fileMax = 0;
	/**
	 * A non-zero value marks the matching view for refresh; each updater reads only its own flag.
	 */
	int titleDirty = 0;
	int messageDirty = 0;
	int overallDirty = 0;
	int fileDirty = 0;
    private int fileProgress = 0;
    private int overallProgress = 0;
    private String message = "";
    private String title = "";
	
	final Runnable fileBarUpdater = new FileBarUpdater(this);
	final Runnable overallBarUpdater = new OverallBarUpdater(this);
	final Runnable messageUpdater = new MessageUpdater(this);
	final Runnable titleUpdater = new TitleUpdater(this);
 
	
	public synchronized int getFileProgress()
	{
		return fileProgress;
	}
	
	public synchronized int getOverallProgress()
	{
		return overallProgress;
	}
	
	public synchronized String getMessage()
	{
		return message;
	}
	
	public synchronized String getTitle()
	{
		return title;
	}
}
