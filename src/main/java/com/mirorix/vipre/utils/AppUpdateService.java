package com.mirorix.vipre.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles update requests that arrive either as started intents or as Messenger messages from
 * bound clients. Result codes are sent to every registered client: 3 or 4 for a check, 5 or 6 for
 * a download.
 */
public class AppUpdateService extends Service 
{
	/**
	 * Static, so all instances share it. Each entry tracks one startId until completeAction drops
	 * it.
	 */
	private final static List<ServiceAction> _actions = new CopyOnWriteArrayList<ServiceAction>();
	/**
	 * Package-visible so that UpdateHandler can add and remove reply messengers.
	 */
	final static List<Messenger> _clients = new CopyOnWriteArrayList<Messenger>();

	private boolean _debug;
	/**
	 * Set only by downloadUpdate in this instance. Until a download succeeds, a non-market install
	 * does nothing.
	 */
	private File _pendingApk = null;
	private Messenger _messenger = null;
	
	//--------------------------------------------------------------------------
	// Public Methods
	//--------------------------------------------------------------------------
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		_debug = getApplicationContext().getResources().getBoolean(R.bool.debug);
		log("onCreate()");
	}
	
	@Override
	public void onDestroy()
	{
		log("onDestroy()");
		super.onDestroy();

		log("_actionInfo.size() = " + _actions.size());
		log("_clients.size() = " + _clients.size());
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		log("onBind() - enter");

		// One Messenger is created and reused for every bind.
		if (_messenger == null)
		{
			log("onBind() - create messenger");
			_messenger = new Messenger(new UpdateHandler(this));
		}
		log("onBind() - exit");
		
		return _messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Keep track of the service actions we have finished with processing 
		// so we can remove them from the list and call stop self.
		//
		ServiceAction action = new ServiceAction(this, startId);
		// ServiceAction equality compares startId only, so a repeated startId replaces the old
		// entry and resets completed to false.
		if (_actions.contains(action))
			_actions.remove(action);
		
		_actions.add(action);
		log("onStartCommand() - add startId=" + startId);
		
		// Intents are processed on a worker thread; a null intent has
		// nothing to process.
		//
		if (intent != null) 
		{
			new Thread(new IntentRunnable(this, intent, flags, startId)).start();
		}
		// The system may restart the service later with a null intent, which only records an
		// action.
		return START_STICKY;
	}
	
	//--------------------------------------------------------------------------
	// Package Methods
	//--------------------------------------------------------------------------
	
	void runMessageTask(int whatId)
	{
		new Thread(new MessageRunnable(this, whatId)).start();
	}
	
	/**
	 * Performs the processing to handle the intent.  Does this by selecting the 
	 * requested task/job and calling the appropriate method.  When finished a 
	 * message to communicate the status/results will be sent to all clients.
	 */
	final void processStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on a worker thread started by onStartCommand. Every path ends in completeAction so
		// the service can stop.
		String action = intent.getAction();

		log("onStartCommandProcessing() - startId=" + startId +
			", thread id=" + Thread.currentThread().getId() + 
			", action=" + ((action == null) ? "null" : action));
		
		Message msg = null;
		
		if ("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE".equals(action))
		{
			// 3 = update available, 4 = no update available
			if (checkForUpdate())
				msg = Message.obtain(null, 3);
			else
				msg = Message.obtain(null, 4);
		}
		else if ("com.caldabex.vipre.ACTION_DOWNLOAD_UPDATE".equals(action))
		{
			// 5 = update downloaded, 6 = download failed
			if (downloadUpdate())
				msg = Message.obtain(null, 5);
			else 
				msg = Message.obtain(null, 6);
		}
		else if ("com.caldabex.vipre.ACTION_UPDATE".equals(action))
		{
			// Install sends no result message to clients.
			installUpdate();
		}
		else
			log("unknown action(): " + action);

		if (msg != null)
			sendToClients(msg);
		
		completeAction(startId);
	}

	/**
	 * Checks to see if an application update is available for download
	 * and will update a shared preference with the result of the check.
	 * 
	 * @return true if an update is available, false otherwise 
	 */
	final boolean checkForUpdate()
	{
		Context context = getApplicationContext();
		UpdateChecker checker = new UpdateChecker(context);
		// 5 * 60 * 1000 = 300000 ms.
		long delayReschedule = 5 * 60 * 1000L; // 5 minutes

		boolean hasUpdate = false;
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// fetchManifest returns null when the remote version is not newer, so a null result
			// means no update.
			hasUpdate = (checker.fetchManifest() != null);
			// commit() writes synchronously and reports success, which the log lines use.
			if (prefs.edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", hasUpdate).commit())
				log("successful, update of preference key: " + "com.caldabex.vipre.UPDATE_AVAILABLE" + "=" + (hasUpdate ? "available" : "not available"));
			else
				log("failed update of preference key: " + "com.caldabex.vipre.UPDATE_AVAILABLE");
		}
		catch (UpdateException e)
		{
			// On failure the preference is left unchanged and a retry is scheduled. Below O it
			// uses an alarm; otherwise it uses a job after the 5 minute delay.
			logError("error getting update manifest", e);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				VipreAlarmReceiver.scheduleUpdateRetry(getApplicationContext());
			} else {
				VipreJobReceiver.scheduleCheckApplicationUpdateJob(getApplicationContext(), delayReschedule);
			}
		}
		
		return hasUpdate;
	}
	
	final boolean downloadUpdate()
	{
		Context context = getApplicationContext();
		UpdateChecker checker = new UpdateChecker(context);
		// Also stays false when no newer version is offered, so clients get 6 in that case too.
		boolean isSuccess = false;
		try {
			UpdateManifest manifest = checker.fetchManifest();
			if (manifest != null) {
				_pendingApk = checker.downloadApk(manifest);
				isSuccess = true;
			}
		} catch (UpdateException e) {
			logError("error getting update manifest", e);
			VipreAlarmReceiver.scheduleUpdateRetry(context);
		}
		return isSuccess;
	}
	
	final void installUpdate() 
	{
		Context context = getApplicationContext();
		UpdateChecker checker = new UpdateChecker(context);
		boolean useMarket = getResources().getBoolean(R.bool.update_from_market);

		// If updates come from the market, open the app's market page.
		// Otherwise install the previously downloaded APK, if any.
		//
		if (useMarket && DeviceUtil.hasPlayServicesOrAccount(this)) 
		{
			checker.openMarket();
		} 
		else 
		{
			if (_pendingApk != null)
				checker.installApk(context, _pendingApk);
		}
	}
	
	/**
	 * Sends msg to each registered client. Clients whose send throws RemoteException are removed.
	 */
	void sendToClients(Message msg)
	{
		int count = _clients.size();
		for (int i = 0; i < count; ++i) 
		{
			try 
			{
				_clients.get(i).send(msg);
			} 
			catch (RemoteException e) 
			{
				// The client is dead.  Remove it from the _clients list.
				//
				_clients.remove(i);
				// After a removal the next client shifts into index i. Stepping back keeps it from
				// being skipped, and count shrinks to match.
				--i;
				--count;
			}
		}
	}
	
	//--------------------------------------------------------------------------
	// Private Helper Methods
	//--------------------------------------------------------------------------
	
	private synchronized void completeAction(int startId)
	{
		log("actionCompleted() - startId=" + startId);		

		int lastIndex = -1;

		boolean allComplete = true;
		ServiceAction action;
		
		for (int i = 0; i < _actions.size(); ++i)
		{
			action = _actions.get(i);
			if (action.startId == startId)
				action.completed = true;
			
			// Once a pending action is seen, later completed actions no longer extend lastIndex.
			if ((action.completed) && allComplete)
				lastIndex = i;
			else if (!action.completed)
			{
				allComplete = false;
			}
			log("actionCompleted() - startId=" + action.startId + ", completed=" + action.completed);
		}
		
		// Tell service manager that it's okay to stop the service -
		// see Android SDK docs for onStartCommand() for more info.
		//
		if (lastIndex >= 0)
		{
			// Stop with the last of the leading completed actions and
			// drop all completed actions before it.
			//
			action = _actions.remove(lastIndex);
			int start = action.startId;
			log("actionCompleted() - stopSelf(" + start + ")");
			// stopSelf(int) stops the service only if start is the most recent startId, so pending
			// later starts keep it running.
			stopSelf(start);
			
			for (--lastIndex; lastIndex >= 0; --lastIndex)
				_actions.remove(lastIndex);
		}
		
		log("actionCompleted() - actions remaining=" + _actions.size());
	}

	//--------------------------------------------------------------------------
	// Logging Utilities
	//--------------------------------------------------------------------------
	
	void log(String message)
	{
		if (_debug)
		{
			Log.d(AppUpdateService.class.getName(), message);
		}
	}

	void logError(String message, Exception e)
	{
		if (_debug)
		{
			Log.d(AppUpdateService.class.getName(), message, e);
		}
	}
	
}
