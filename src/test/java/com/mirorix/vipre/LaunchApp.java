package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.ui.registration.RegistrationWizardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.WebServiceStandIn;

/**
 * Starts the app under Robolectric, which plays Android's part: the Application named in the manifest,
 * the launcher activity, then each activity the app starts in turn; prints each screen's visible texts
 * and writes a PNG of the last screen (system property launch.screenshot). The stand-in web service
 * listens on loopback meanwhile. With system properties launch.name and launch.code (which the stand-in
 * then accepts) it types them into the registration wizard and follows the registration through to
 * home, granting the device admin as the user would. Not a test (no *Test suffix): run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        WebServiceStandIn webService = WebServiceStandIn.start();
        if (System.getProperty("launch.code") != null) {
            webService.addAccessCode(System.getProperty("launch.code"));
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            Host host = new Host(app);
            // At most 8 screens, so a loop of activities cannot run forever.
            Activity last = follow(host, app, 8);
            // Only a registration leads to a scan, so the 30 s wait runs only when launch.name is
            // set.
            if (System.getProperty("launch.name") != null && host.await(() -> ScanDetails.getLatest(app) != null, 30)) {
                host.idle(Duration.ofSeconds(2));
                System.out.println("[app] after the first scan:");
                System.out.print(Host.texts(last.getWindow().getDecorView()).replaceAll("(?m)^", "[app]   "));
            }
            System.out.println("[app] web service users " + webService.users() + ", devices " + webService.devices());
            for (JSONObject device : webService.devices()) {
                System.out.println("[app] configuration " + webService.record(device.getString("device_id"), "configuration"));
            }
            screenshot(last, new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png")));
        } finally {
            webService.stop();
        }
    }

    /** Launches the launcher activity and follows up to max started activities; returns the last one. */
    static Activity follow(Host host, Application app, int max) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("launch.activity") != null) {
            // Overrides only the class. host.start still requires the activity to be declared in
            // the manifest.
            intent.setClassName(app, System.getProperty("launch.activity"));
        }
        System.out.println("[app] application=" + app.getClass().getName());
        Activity activity = null;
        // Stops when the last screen started no activity of the app, or after max screens.
        for (int i = 0; intent != null && i < max; i++) {
            activity = host.start(intent);
            System.out.println("[app] screen " + activity.getClass().getName());
            System.out.print(Host.texts(activity.getWindow().getDecorView()).replaceAll("(?m)^", "[app]   "));
            if (activity instanceof RegistrationWizardActivity && System.getProperty("launch.name") != null) {
                register(host, activity);
            }
            // Also picks up the activity started after registration finished.
            intent = host.nextStarted();
        }
        return activity;
    }

    /**
     * Types launch.name and launch.code into the wizard, presses Next, then grants the device admin and
     * the permissions the app asks for.
     */
    private static void register(Host host, Activity wizard) throws Exception {
        // With no launch.code, an empty code is typed.
        host.fillWizard(wizard, System.getProperty("launch.name"), System.getProperty("launch.code", ""));
        System.out.print(Host.texts(wizard.getWindow().getDecorView()).replaceAll("(?m)^", "[app]   "));
        host.tap(wizard, R.id.next_button);
        host.awaitProgress();
        String alert = Host.closeAlert();
        // An alert after Next means the registration was refused, so there is no admin request to
        // grant.
        if (alert != null) {
            System.out.println("[app]   dialog: " + alert);
        } else if (host.grantDeviceAdmin(wizard)) {
            System.out.println("[app]   device admin granted");
            Application app = wizard.getApplication();
            // Grants every permission the manifest requests, and only after the device admin was
            // granted.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
    }

    public static void screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The window must be laid out: createBitmap rejects a width or height of zero.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // getAbsoluteFile makes sure a relative name such as "launch.png" still has a parent
        // directory.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless; the quality value is ignored for it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[app] screenshot " + out.getAbsolutePath());
    }
}
