/*
 * Copies the current title onto the title text view when the title dirty flag is non-zero.
 */
package com.caldabex.vipre.engine;

class TitleUpdater implements Runnable
{
	final PatchProgress progress;
	
	TitleUpdater(PatchProgress progress)
	{
		this.progress = progress;
	}
	@Override
	public void run() {
		if (progress.titleDirty != 0)
		{
			progress.titleText.setText(progress.getTitle());
		}
	}
}
