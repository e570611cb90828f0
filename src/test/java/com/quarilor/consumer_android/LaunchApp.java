package com.quarilor.consumer_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quarilor.consumer_android.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the backend stand-in with its sample data, then the app from its
 * launcher (MyApplication, then StartActivity), run as a user would to the main screen; saves a
 * screenshot of what it shows. Not part of the suite (its name matches no surefire pattern).
 *
 *   mvn -q test -Dtest=LaunchApp [-Dscreenshot=target/screenshots/app.png]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

    @Test
    public void launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // The first start shows the agreement that the backend names: the user confirms it and
        // allows location.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.confirm).performClick();
        Dialog location = ShadowDialog.getLatestDialog();
        if (location != agreement && location.isShowing()) {
            location.findViewById(R.id.cancel).performClick();
        }
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = nextStarted();
        while (main != null && !main.getComponent().getClassName().equals(MainActivity.class.getName())) {
            main = nextStarted();
        }
        Activity shown = main == null ? start : Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot",
                "target/screenshots/" + shown.getClass().getSimpleName() + ".png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Backend stand-in at " + backend.origin() + "; launched "
                + launcher.getComponent().getShortClassName() + ", now showing "
                + shown.getClass().getName() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                + "), screenshot: " + out);
    }
}
