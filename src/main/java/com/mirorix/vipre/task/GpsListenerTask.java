package com.mirorix.vipre.task;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.db.ActivityLogEvent;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Obtains one location fix and posts it to the server. runTask() tries the GPS, network and
 * passive providers in turn, registering this object for updates and polling a small queue once a
 * second until a fix arrives or the provider's time runs out. The location callbacks, delivered on
 * the main looper, push each fix into the queue and unregister. sendBestLocation() then posts the
 * most accurate queued fix through an inline PostLocationTask. Because the task runs inline,
 * execute() blocks its caller for the whole search.
 */
public final class GpsListenerTask extends AbstractTask implements LocationListener {

    private final LocationManager locationManager;
    private final ArrayBlockingQueue<Location> locations;

    /**
     * Time of the last posted fix in milliseconds; zero until one is sent, used only for the log
     * in onLocationChanged.
     */
    private long prevTimestamp = 0;

    private GpsListenerTask(final Context context) {
        super(context, "com.mirorix.vipre.task.GpsListenerTask");
        // Inline mode: execute() runs on the caller's thread. Updates arrive on the main looper,
        // so if this ran on the main thread they could not be delivered while waitForFix() sleeps.
        this.setRunInThread(false);
        // Holds at most 10 fixes; offer() drops any beyond that.
        this.locations = new ArrayBlockingQueue<Location>(10);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GpsListenerTask create(final Context context) {
        return new GpsListenerTask(context);
    }

    /**
     * Returns true once a fix is queued; a disabled provider or an IllegalArgumentException from
     * the location manager yields false without waiting.
     */
    private boolean tryProvider(final String name, final int timeoutSeconds) {
        // Removing both before and after keeps at most one registration active and leaves none
        // behind after the wait.
        this.locationManager.removeUpdates(this); // sanity
        try {
            if (this.locationManager.isProviderEnabled(name)) {
                this.logDebug(String.format("Registering %s for Location updates", name));
                this.locationManager.requestLocationUpdates(name, 0, 0, this, this.getContext()
                        .getMainLooper());
                waitForFix(timeoutSeconds, 1, TimeUnit.SECONDS);
            }
        } catch (final IllegalArgumentException iae) {
            // Just try the next one
        }
        this.locationManager.removeUpdates(this); // sanity
        return !this.locations.isEmpty();
    }

    @Override
    public Task runTask() {
        this.locations.clear();
        final List<String> providers = Arrays.asList(LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER);
        for (final String provider : providers) {
            // 5*12 = 60 one-second polls, so up to a minute per provider and about three minutes
            // when none delivers a fix.
            if (this.tryProvider(provider, 5 * 12)) {
                break;
            }
        }

        if (this.debug) {
            final ActivityLogEvent event = new ActivityLogEvent(this.getContext(),
                    this.getString(StringIds2.location_event_type),
                    this.getString(StringIds2.location_event_message),
                    this.getString(StringIds2.event_vipre_location_intent));
            this.database.exists(event);
        }

        this.sendBestLocation();

        return this;
    }

    @SuppressWarnings("boxing")
    private void waitForFix(final int attempts, final long period, final TimeUnit unitOfTime) {
        // Stops as soon as the queue has a fix; an interrupt only shortens the current one-second
        // sleep.
        for (int i = 0; i < attempts && this.locations.isEmpty(); ++i) {
            try {
                unitOfTime.sleep(period);
            } catch (final InterruptedException ie) {
                // No problem
            }
        }
    }

    private void sendBestLocation() {
        float bestResult = Float.MAX_VALUE;
        Location bestLocation = null;

        for (final Location location : this.locations) {
            final float accuracy = location.getAccuracy();
            // A lower accuracy value means a tighter fix, and with <= a later fix wins a tie; e.g.
            // 20 then 8 picks 8.
            if (accuracy <= bestResult) {
                bestResult = accuracy;
                bestLocation = location;
            }
        }

        if (bestLocation != null) {
            this.prevTimestamp = bestLocation.getTime();
            final PostLocationTask postLocationTask = new PostLocationTask(this.getContext(),
                    bestLocation);
            // Posted inline, so the post finishes before the queue is cleared and runTask()
            // returns.
            postLocationTask.setRunInThread(false);
            postLocationTask.execute();
        }

        this.locations.clear();
    }

    private void requestProviderUpdates(final String provider) {
        this.logDebug(String.format("Registering %s for Location updates", provider));
        this.locationManager.requestLocationUpdates(provider, 0, 0, this, this.getContext()
                .getMainLooper());
    }

    @Override
    public Task cancel() {
        this.logDebug("cancelTask()");
        this.locationManager.removeUpdates(this);
        return super.cancel();
    }

    @Override
    public void onLocationChanged(final Location location) {
        final long newTimestamp = location.getTime();
        // This difference is in milliseconds and the log divides it by 1000; with prevTimestamp
        // still 0 it shows seconds since the epoch.
        final long secSinceLast = newTimestamp - this.prevTimestamp;
        this.logDebug(String
                .format("onLocationChanged - provider=%s lat=%3.2f lon=%3.2f acc=%3.2f LocTime=%s CurTime=%s since=%d",
                        location.getProvider(), location.getLatitude(), location.getLongitude(),
                        location.getAccuracy(), new Date(newTimestamp), new Date(), secSinceLast / 1000));
        this.locations.offer(location);
        final LocationManager locationManager = (LocationManager) this.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Unregisters after a fix so a provider normally contributes one location per attempt.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
        this.logDebug("onProviderEnabled - " + provider);
        // Registers for updates from a provider that becomes enabled while this listener is
        // registered.
        this.requestProviderUpdates(provider);
    }

    @Override
    public void onProviderDisabled(final String provider) {
        this.logDebug("onProviderDisabled - " + provider);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("GpsListenerTask");
        sb.append("{_prevTimestamp=").append(this.prevTimestamp);
        sb.append(", _locations=").append(this.locations);
        sb.append('}');
        return sb.toString();
    }
}
