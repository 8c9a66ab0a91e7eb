package com.mirorix.vipre.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.mirorix.vipre.business.resources.BoolIds;

import java.util.concurrent.TimeUnit;

/**
 * Plays a sound resource on a loop through the music stream for a set number of seconds, forcing
 * that stream to maximum volume unless the debug resource is set. The loop sleeps one second at a
 * time, re-applies maximum volume each second and ends early once the task is cancelled; then the
 * player is stopped and released and the stream's original volume is restored.
 */
public final class SoundAlarmTask extends AbstractTask {

    private final int soundResId;
    private final Context appContext;
    private final boolean isDebug;
    private long durationSeconds;

    public SoundAlarmTask(final Context context, final int soundResId) {
        super(context, "com.mirorix.vipre.task.SoundAlarmTask");
        this.appContext = context;
        this.isDebug = this.appContext.getResources().getBoolean(BoolIds.debug);
        this.soundResId = soundResId;
    }


    /**
     * Truncates to whole seconds: 90 s gives 90, 1500 ms gives 1. Without a call the duration is 0
     * and the sound stops right after starting.
     */
    public SoundAlarmTask setDuration(final long amount, final TimeUnit timeUnit) {
        this.durationSeconds = timeUnit.toSeconds(amount);
        return this;
    }

    @Override
    public Task runTask() {

        final AudioManager audioManager = (AudioManager) this.appContext
                .getSystemService(Context.AUDIO_SERVICE);
        // Saved before any change so it can be restored at the end.
        final int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        final MediaPlayer mediaPlayer = MediaPlayer.create(this.appContext, this.soundResId);

        if (!this.isDebug) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 1);
        }

        mediaPlayer.setLooping(true);

        try {
            mediaPlayer.start();

            // Polls the cancel flag once per second; cancel() also interrupts the sleep, so the
            // loop ends within about a second.
            for (int i = 0; i < this.durationSeconds && !this.canceled.get(); i++) {
                try {
                    TimeUnit.SECONDS.sleep(1);
                    // Re-applied every second, so any volume change made meanwhile lasts at most
                    // about a second.
                    if (!this.isDebug) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 1);
                    }
                } catch (final InterruptedException ex) {
                    // ignore interrupt requests
                }
            }
        } catch (final IllegalStateException ex) {
            this.logDebug("caught IllegalStateException: " + ex.getMessage());
        } finally {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

        return this;
    }
}
