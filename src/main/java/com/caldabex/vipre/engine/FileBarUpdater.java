/*
 * Copies the current file progress onto the file progress bar when the file dirty flag is
 * non-zero.
 */
package com.caldabex.vipre.engine;

class FileBarUpdater implements Runnable
{
	final PatchProgress progress;
	
	FileBarUpdater(PatchProgress progress)
	{
		this.progress = progress;
	}
	
	@Override
	public void run () {
		if (progress.fileDirty != 0)
		{
			progress.fileBar.setProgress(progress.getFileProgress());
		}
	}
}
