/*
 * Copies the overall progress onto the overall progress bar when the overall dirty flag is
 * non-zero.
 */
package com.caldabex.vipre.engine;

class OverallBarUpdater implements Runnable
{
	final PatchProgress progress;
	
	OverallBarUpdater(PatchProgress progress)
	{
		this.progress = progress;
	}
	@Override
	public void run (){
		if (progress.overallDirty != 0)
		{
			progress.overallBar.setProgress(progress.getOverallProgress());
		}
	}
}
