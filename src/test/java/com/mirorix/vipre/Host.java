package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.utils.AppUpdateService;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ErrorReporter;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the parts of Android that Robolectric leaves to the test: hands bound services their real
 * binders, runs started services, and starts the activities the app asks for; and the user's part:
 * typing, tapping, granting the device admin. A new Host is a fresh app process: it clears the
 * static state that a process would not keep.
 */
public final class Host {
    private final Application app;
    /**
     * One controller per service class name, so bound and started calls reach the same instance,
     * as in one process.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    /**
     * Shared by all services and only incremented, so every onStartCommand gets a new id.
     */
    private int startId;

    public Host(Application app) {
        this.app = app;
        // Cleared first, so the services created below start against the fresh database helper and
        // empty static lists.
        reset(app);
        // Creating each service here also registers it in the services map, so later started
        // commands go to the instance that serves the binder.
        for (Class<? extends Service> cls : java.util.Arrays.asList(VipreRESTService.class, AppUpdateService.class)) {
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    service(intent).get().onBind(intent));
        }
    }

    /**
     * Clears the static state that a fresh process would not have: the database helper (each provider is
     * pointed at the new one) and VipreRESTService's pending actions and clients.
     */
    public static void reset(Application app) {
        try {
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Closing the old helper before nulling it makes the next getInstance open a new one.
            if (instance.get(null) != null) {
                ((DatabaseHelper) instance.get(null)).close();
                instance.set(null, null);
            }
            Field helper = DbBase.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            // Each DbBase provider keeps its own helper reference; without this it would keep the
            // closed helper.
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                if (DbBase.class.isAssignableFrom(Class.forName(info.name))) {
                    // The client is released at the end of the block; only the provider instance
                    // is needed.
                    try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(info.authority)) {
                        helper.set(client.getLocalContentProvider(), DatabaseHelper.getInstance(app));
                    }
                }
            }
            Field actionInfo = VipreRESTService.class.getDeclaredField("actionInfo");
            actionInfo.setAccessible(true);
            ((List<?>) actionInfo.get(null)).clear();
            VipreRESTService.clients.clear();
            // A fresh process's crash reporter holds no details yet; a crash hands on to the JVM's handler,
            // as ACRA would otherwise end the test run's process
            ErrorReporter reporter = ErrorReportHelper.getErrorReporter();
            if (reporter != null) {
                reporter.clearCustomData();
                reporter.setEnabled(false);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A missing field, class or package is a broken test setup, not a test result.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        // The intent must name its component; an implicit intent fails here.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                // create() runs only the first time a class is seen, so onCreate runs once, as in
                // a real process.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    /** Runs posted work and the services started meanwhile, for the given time. */
    public void idle(Duration time) {
        // Posted work runs first; it may start services.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Intent intent;
        // A started service may post work or start further services, so the loop runs until none
        // is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service(intent).get().onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits up to the given seconds, idling the main looper, until the condition holds. */
    public boolean await(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        // Checked once more, so a condition that became true in the last round still counts.
        return condition.getAsBoolean();
    }

    /** Starts the activity of the intent, as Android would: only one the manifest declares. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        // Android refuses an activity the manifest does not declare; this check makes a test fail
        // the same way.
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new ActivityNotFoundException(intent.getComponent() + " is not declared in the manifest");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The controller is kept so
        // grantDeviceAdmin can pause and resume it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.put(controller.get(), controller);
        // Lets the new screen's posted work and the services it starts run before the caller looks
        // at it.
        idle(Duration.ofSeconds(5));
        return controller.get();
    }

    /** The user types the text into the field. */
    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle(Duration.ofMillis(100));
    }

    /** The user taps the view, which must be enabled. */
    public void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A real tap on a disabled view does nothing; failing here shows why a flow stalls.
        if (!view.isEnabled()) {
            throw new IllegalStateException(activity.getResources().getResourceEntryName(id) + " is disabled");
        }
        view.performClick();
        idle(Duration.ofMillis(100));
    }

    /** The user presses the keyboard's action key (e.g. EditorInfo.IME_ACTION_SEND) in the field. */
    public void pressKey(Activity activity, int id, int action) {
        ((TextView) activity.findViewById(id)).onEditorAction(action);
        idle(Duration.ofMillis(100));
    }

    /** The user checks the licence on the wizard's first page, then types name and code on the next. */
    public void fillWizard(Activity wizard, String name, String code) {
        shadowOf((ListView) wizard.findViewById(android.R.id.list)).performItemClick(0);
        // tap rejects a disabled Next button, so the work posted by the item click has to run
        // first.
        idle(Duration.ofMillis(100));
        tap(wizard, R.id.next_button);
        type(wizard, R.id.enter_username_edittext, name);
        type(wizard, R.id.enter_accesscode_edittext, code);
    }

    /** Waits, up to 30 s, while the app shows its progress dialog (e.g. while the stand-in answers). */
    public void awaitProgress() throws InterruptedException {
        // Ends once the latest dialog is not a progress dialog or is no longer showing. After 30 s
        // it returns anyway, and the result is not checked.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing(), 30);
    }

    /** The message of the alert dialog the app showed last, which the user then closes; null if none shows. */
    public static String closeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // String.valueOf turns a missing message into "null" rather than throwing.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button's click posted.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The user grants the app's device-admin request, if it made one, and the activity that asked resumes. */
    public boolean grantDeviceAdmin(Activity activity) {
        Intent request;
        // Started activities that are not the admin request are taken off the queue, so
        // nextStarted will not see them.
        while ((request = shadowOf(app).getNextStartedActivity()) != null
                && !DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(request.getAction())) {
            System.out.println("[app] passed by: " + request);
        }
        if (request == null) {
            return false;
        }
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // After this the shadow DevicePolicyManager reports the admin as active.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        // Android tells the admin receiver too
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // Pausing and resuming mimics the return from the system's admin screen, so the activity's
        // onResume checks again.
        activities.get(activity).pause().resume();
        idle(Duration.ofSeconds(1));
        return true;
    }

    /** The next activity of this app that the app started, or null; others (e.g. permission requests) are passed by. */
    public Intent nextStarted() {
        Intent intent;
        // Intents without a component leave the app (for example permission requests). They are
        // consumed and logged, and the first explicit intent is returned.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null && intent.getComponent() == null) {
            System.out.println("[app] outside the app: " + intent.getAction());
        }
        return intent;
    }

    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // isShown also excludes views whose parent is hidden. Buttons and edit fields are
        // TextViews, so they are listed too.
        if (v instanceof TextView && v.isShown()) {
            out.append(v.getClass().getSimpleName()).append(": \"").append(((TextView) v).getText()).append("\"\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
