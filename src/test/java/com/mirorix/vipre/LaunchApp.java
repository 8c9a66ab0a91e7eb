package com.mirorix.vipre;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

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
 * listens on loopback meanwhile. Not a test (no *Test suffix): run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PostingResultReceiver.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        WebServiceStandIn webService = WebServiceStandIn.start();
        try {
            Activity last = follow(RuntimeEnvironment.getApplication(), 8);
            screenshot(last, new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png")));
        } finally {
            webService.stop();
        }
    }

    /** Launches the launcher activity and follows up to max started activities; returns the last one. */
    static Activity follow(Application app, int max) throws Exception {
        Host host = new Host(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("[app] application=" + app.getClass().getName());
        Activity activity = null;
        for (int i = 0; intent != null && i < max; i++) {
            activity = host.start(intent);
            System.out.println("[app] screen " + activity.getClass().getName());
            System.out.print(Host.texts(activity.getWindow().getDecorView()).replaceAll("(?m)^", "[app]   "));
            intent = host.nextStarted();
        }
        return activity;
    }

    public static void screenshot(Activity activity, File out) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("[app] screenshot " + out.getAbsolutePath());
    }
}
