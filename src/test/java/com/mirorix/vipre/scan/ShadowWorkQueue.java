package com.mirorix.vipre.scan;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** Keeps the work that JobIntentService queues (Robolectric's JobScheduler drops it) so tests can hand it on. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowWorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Static, so it is shared across tests; ScanFixture clears it.
     */
    public static final List<Intent> work = new CopyOnWriteArrayList<Intent>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        // Still passed on, so the scheduler keeps the job as Robolectric would.
        return super.enqueue(job, item);
    }
}
