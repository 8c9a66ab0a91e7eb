package com.mirorix.vipre.push;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;

import org.deacon.DeaconError;
import org.deacon.DeaconErrorType;
import org.deacon.DeaconObserver;
import org.deacon.DeaconResponse;
import org.deacon.MeteorPushReceiver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeaconManager connects to and receives "push" messages from the Deacon server.
 * <p>
 * Once connection is established push messages are dispatched by instantiating
 * and executing a {@link MessageDispatcher}.
 * <p>
 * This class offers a thin facade over {@link MeteorPushReceiver} that is used
 * for starting and stopping the deacon service.
 */
public class DeaconManager
	implements DeaconObserver {

	/**
	 * Held as the application context so this manager, which outlives any single caller, does not
	 * keep an Activity alive.
	 */
	private final Context context;
	/**
	 * Null means no Deacon stack is running; register() only builds one while it is null and
	 * unregister() sets it back to null.
	 */
	private MeteorPushReceiver receiver;
	/**
	 * Read once at construction, so changing the debug resource takes effect only for new
	 * instances.
	 */
	private final boolean debug;





/*******************************************************************************
 * Public API
 ******************************************************************************/

	/**
	 *
	 * @param context - Context
	 */
	public DeaconManager(Context context) {
		super();

		this.receiver = null;
		this.context = context.getApplicationContext();
		this.debug = this.context.getResources().getBoolean(R.bool.debug);
	}



	/**
	 * Register.
	 * <p>
	 * Sets up the Deacon observer and establishes a connection with the Deacon
	 * host given the device and channel information contained in {@code device}.
	 *
	 * @param device the {@link DeviceProvider}
	 */
	public final void register(DeviceProvider device) {

		logDebug("registerDeaconReceiver() - enter");
		try {

			synchronized (this) {
				// A second register() call while a receiver exists does nothing, so a restart has
				// to go through unregister() first.
				if (this.receiver == null) {

					logDebug("registerDeaconReceiver() - setting up deacon receiver");

					this.receiver = new MeteorPushReceiver(
							device.getPushHostName(),
							device.getPushHostPort());
					// The observer is attached before subscribing and starting so the channel info
					// and first pushes are not missed.
					this.receiver.a(this);

					final String channelId = device.getPushId();
					final int lastMessageId = device.getLastPushMessageId();

					// -1 means no message id is recorded, as onChannelInfo and a cleared record
					// leave it.
					if (lastMessageId == -1) {
						// No last message
						this.receiver.a(channelId);
					} else if (lastMessageId > 0) {
						// existing channel and I know the last message id
						this.receiver.b(channelId, lastMessageId + 1);
					} else {
						// Got a valid device but can't be sure which message
						// id was last. Reconnect but start with message id 0.
						this.receiver.a(channelId, 0);
					}

					// ** LAST ** start the receiver

					this.receiver.a();
				}
			}
		} catch (UnknownHostException e) {
			logDebugException("registerDeaconReceiver()", e);
			discardReceiver();
		} catch (IOException e) {
			logDebugException("registerDeaconReceiver()", e);
			discardReceiver();
		} catch (Exception e) {
			logDebugException("registerDeaconReceiver()", e);
			discardReceiver();
		}
		logDebug("registerDeaconReceiver() - exit");
	}



	/**
	 * Unregister.
	 * <p>
	 * Tears down the Deacon stack. unsubscribes from the Deacon channel and
	 * removes this observer from the {@link MeteorPushReceiver}.
	 *
	 * @param device the {@link DeviceProvider}
	 */
	public final void unregister(DeviceProvider device) {

		logDebug("unregisterDeaconReceiver() - enter");
		synchronized (this) {

			// Without a device id or push id there is no channel to unsubscribe from, so the stack
			// is left running and receiver stays set.
			if ( ! device.hasDeviceIdValue()
					|| TextUtils.isEmpty(device.getPushId())) {
				logDebug("unregisterDeaconReceiver() - bail due to invalid device or empty pushId");
				return;
			}

			if (this.receiver != null) {

				logDebug("unregisterDeaconReceiver() - tear down entire deacon stack");

				// Unsubscribe from the Channel
				this.receiver.c(device.getPushId());

				// Remove ourselves from the Observers list
				this.receiver.b(this);

				// application managed "meteor stack" shutdown
				this.receiver.b();

				// Clearing the field is what lets the next register() build a fresh stack.
				this.receiver = null;
			}
		}
		logDebug("unregisterDeaconReceiver() - exit");
	}

/*******************************************************************************
 * Deacon Observer method overrides
 ******************************************************************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void a(String channel, int lastMessageId) {

		final ContentResolver resolver = this.context.getContentResolver();
		final DeviceProvider device = DeviceProvider.getFirst(resolver);
		logDebug("onChannelInfo() - [deacon] enter: channel="+channel+" lastMessageId="+lastMessageId);

		// The recorded last message id is greater than the one the deacon
		// server knows about.
		if (device.getLastPushMessageId() > lastMessageId) {

			// Clear the lastPushMessageId.
			device.setLastPushMessageId(-1).pushDetailUpdate(resolver);

			// Call up the deacon task to tear down and re-establish the deacon
			// connection.
			logDebug("onChannelInfo() - [deacon] restart deacon task");
			// A zero-second restart tears down and re-registers at once; with the id now -1 the
			// new subscription starts without a resume point.
			new RestartDeaconTask(this.context, this, 0).execute();
		}
		logDebug("onChannelInfo() - [deacon] exit");
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void a(DeaconResponse response) {

		logDebug("onPush - [deacon] enter: "
				+ "channel="+response.b()
				+ " id="+response.c()
				+ " payload="+response.a());

		// Every top-level JSON value is stored as a string in the Bundle, so nested objects and
		// numbers reach the dispatcher in their string form.
		try {
			// Create a Bundle out of the payload and send it into the dispatcher
			// for processing.
			final JSONObject obj = new JSONObject(response.a());
			final Bundle messageData = new Bundle();
			final Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				messageData.putString(key, obj.getString(key));
			}

			final ComponentName deviceAdmin = new ComponentName(this.context, DeviceAdmin.class);
			final MessageDispatcher msgProc = new MessageDispatcher(this.context, messageData, deviceAdmin);
			msgProc.execute();
		} catch (JSONException e) {
			logDebugException("onPush()", e);
		} finally {
			// Update the last message id
			final ContentResolver resolver = this.context.getContentResolver();
			final DeviceProvider device = DeviceProvider.getFirst(resolver);
			if (device.hasDeviceIdValue()) {
				device.setLastPushMessageId(response.c()).pushDetailUpdate(resolver);
			}
		}
		logDebug("onPush - exit");
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void a(boolean running, boolean connected) {
		logDebug("onStateChanged() - [deacon] enter: running="+running+" connected="+connected);
		logDebug("onStateChanged() - [deacon] exit");
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void a(DeaconError err) {

		final DeaconErrorType errType = err.c();
		final String errMsg = err.a();

		logDebug("onError() - [deacon] enter: type="+errType+" msg="+errMsg
				+ " error="+err.b().getClass().getName());

		// Only these three error types schedule a restart; other errors are logged and the stack
		// is left as it is.
		if ((errType == DeaconErrorType.ConnectionError
				|| errType == DeaconErrorType.UnknownHostError
				|| errType == DeaconErrorType.TimeoutPermanent)) {

			logDebug("onError() - [deacon]: restart deacon");
			// restart the deacon process after 60 seconds
			new RestartDeaconTask(this.context, this, 60).execute();
		}
		logDebug("onError() - [deacon] exit");
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void b(DeaconError err) {
		final DeaconErrorType errType = err.c();
		final String errMsg = err.a();

		logDebug("onDisconnect() - [deacon] enter: type="+errType+" msg="+errMsg);
		logDebug("onDisconnect() - [deacon] exit");
	}


/*******************************************************************************
 * Private Methods
 ******************************************************************************/

	/**
	 * Drops a receiver whose setup failed so the next register() can build a fresh stack.
	 */
	private synchronized void discardReceiver() {
		this.receiver = null;
	}

	/**
	 * Debug logging method enabled via the device resource debug=true.
	 *
	 * @param msg - log message
	 */
	protected final void logDebug(String msg) {
		if (this.debug) {
			Log.d("com.mirorix.vipre.messaging.DeaconManager", msg);
		}
	}

	/**
	 * Debug logging method enabled via the device resource debug=true.
	 *
	 * @param msg - log message
	 * @param e - Throwable
	 */
	protected final void logDebugException(String msg, Throwable e) {
		if (this.debug) {
			Log.d("com.mirorix.vipre.messaging.DeaconManager", msg, e);
		}
	}

}
