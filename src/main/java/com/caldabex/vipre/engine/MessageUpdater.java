/*
 * Copies the current message onto the message text view when the message dirty flag is non-zero.
 */
package com.caldabex.vipre.engine;

class MessageUpdater implements Runnable
{
	final PatchProgress progress;
	
	MessageUpdater(PatchProgress progress)
	{
		this.progress = progress;
	}
	
	@Override
	public void run() {
		if (progress.messageDirty != 0)
		{
			progress.messageText.setText(progress.getMessage());
		}
	}

}
