/*
 * Builds a high-priority notification with a fixed title, the given text and the app icon.
 * buildNotification first makes sure a notification channel with the given id exists on API 26 and
 * later, so the channel is registered before the notification that names it is built.
 */
package com.mirorix.vipre.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mirorix.vipre.business.resources.Drawables;

public class NotificationHelper
{
    public static Notification buildNotification(Context context, String channelId, int notification, String text)
    {
    	String message = text;
    	
    	// Must run before build, because on API 26+ a notification posted to a channel that was
    	// never registered is not shown.
    	createChannel(context, channelId);
    	PendingIntent intent = ((PendingIntent)PendingIntent.getActivity(context, 0, new Intent(), 0));
    	
        // The builder starts with a null channel id and setChannelId fills it in later.
        // setOnlyAlertOnce keeps re-posts of a notification that is already showing from alerting
        // again.
        return new NotificationCompat.Builder(context, null)
        
        .setOnlyAlertOnce(true)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Drawables.ic_dialog_vipre))
		.setSmallIcon(Drawables.ic_dialog_vipre, 0)
		.setContentTitle("VIPRE Device Protection Services")
		.setContentText(message)
		.setWhen(System.currentTimeMillis())
		.setChannelId(channelId)
		.build();
    }
    
    private static void createChannel(Context context, String channelId)
    {
    	NotificationManager notificationManager = 
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    	    // Create the NotificationChannel, but only on API 26+ because
    	    // the NotificationChannel class is new and not in the support library
    			
    		if (notificationManager.getNotificationChannel(channelId) == null) {
	    		// Creation is skipped when a channel with this id already exists, so its settings
	    		// on the device are not reset. The channel is constructed with default importance,
	    		// and setImportance then lowers it to low before registration.
	    		CharSequence name = "Vipre Service Notifications";
	    	    String description = "Vipre Service Notifications";
	    	    int importance = NotificationManager.IMPORTANCE_DEFAULT;
	    	    NotificationChannel channel = new NotificationChannel(channelId, name, importance);
	    	    channel.setDescription(description);
	    	    channel.enableLights(false);
	    	    channel.enableVibration(false);
	    	    channel.setImportance(NotificationManager.IMPORTANCE_LOW);
	    
	    	    // Register the channel with the system
	    	    notificationManager.createNotificationChannel(channel);
    		}
    	}
    }    
}
