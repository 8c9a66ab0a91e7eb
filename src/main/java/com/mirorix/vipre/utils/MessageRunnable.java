/*
 * Runs a messenger request on a worker thread: 7 checks, 8 downloads and 9 installs; check and
 * download outcomes go to all registered clients as 3/4 and 5/6.
 */
package com.mirorix.vipre.utils;

import android.os.Message;

class MessageRunnable implements Runnable
{
	final AppUpdateService service;
	final int messageType;

	MessageRunnable(AppUpdateService service, int messageType)
	{
		this.service = service;
		this.messageType = messageType;
	}
	
	@Override
	public void run() 
	{
		Message msg = null;
		 
		if (7 == messageType) // check for update
		{
			if (service.checkForUpdate())
				msg = Message.obtain(null, 3);
			else
				msg = Message.obtain(null, 4);
		}
		else if (8 == messageType) // download update
		{
			if (service.downloadUpdate())
				msg = Message.obtain(null, 5);
			else 
				msg = Message.obtain(null, 6);
		}
		else if (9 == messageType) // install update
		{
			// Installing leaves msg null, so clients get no reply.
			service.installUpdate();
		}		
		else
			service.log("unknown message: " + msg);

		if (msg != null)
			service.sendToClients(msg);
	}
	
}
