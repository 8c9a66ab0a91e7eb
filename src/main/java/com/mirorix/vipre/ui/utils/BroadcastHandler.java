/*
 * Dispatches named events on this handler's thread. createMessage packs an event name into the
 * data bundle and a payload into obj under what code 1. handleMessage hands that name and payload,
 * plus each entry's stored value, to every callback in the listener map.
 */
package com.mirorix.vipre.ui.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BroadcastHandler extends Handler {
	/**
	 * Maps each callback to an extra value that is passed back to it with every event.
	 */
	private Map listeners = new HashMap();

	public BroadcastHandler() {
	}

	@Override
	public synchronized void handleMessage(final Message msg) {
		// Only code 1, the one createMessage uses, is dispatched; other messages are dropped.
		if (msg.what == 1) {
			final String name = msg.getData().getString("name");
			// Each key must be a KeyValueCallback.
			for (final Map.Entry entry : (Set<Map.Entry>) listeners.entrySet()) {
				final KeyValueCallback callback = (KeyValueCallback) entry.getKey();
				final Object value = entry.getValue();
				callback.onEvent(name, msg.obj, value);
			}
		}
	}

	public static Message createMessage(final String eventName, final Object value) {
		// The message is obtained with no target handler, so it must be sent through a handler.
		final Message msg = Message.obtain(null, 1);
		final Bundle bundle = createNameBundle(eventName);
		msg.obj = value;
		msg.setData(bundle);
		return msg;
	}

	private static Bundle createNameBundle(final String eventName) {
		final Bundle bundle = new Bundle();
		bundle.putString("name", eventName);
		return bundle;
	}
}
