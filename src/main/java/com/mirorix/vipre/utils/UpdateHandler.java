package com.mirorix.vipre.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread that created it in onBind. Work for requests 7 to 9 is pushed to a new thread
 * so this handler is not blocked.
 */
class UpdateHandler extends Handler
{
	final AppUpdateService service;
	
	UpdateHandler(AppUpdateService service)
	{
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// Register the client to receive result messages.
				//
				AppUpdateService._clients.add(msg.replyTo);
				break;
				
			case 2:
				// Unregister the client.
				AppUpdateService._clients.remove(msg.replyTo);
				break;
		    case 7: // check for update
		    case 8: // download update
		    case 9: // install update
		    	service.runMessageTask(msg.what);
		    	break;
			default:
				super.handleMessage(msg);
		}
	}
}
