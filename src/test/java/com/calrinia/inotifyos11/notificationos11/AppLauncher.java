/*
 * Walks the app's start-up chain for at most five screens. Each step builds the activity named by
 * the current intent through its setup lifecycle. It then idles the main looper one simulated
 * second at a time, for up to ten seconds, until that activity starts another, and captures its
 * window. The started intent feeds the next step, and the walk stops when a screen starts nothing
 * within ten seconds.
 */
package com.calrinia.inotifyos11.notificationos11;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a phone launches it (the application, then the
 * manifest's launcher activity), lets time pass, follows each activity the app starts and saves
 * every screen shown as target/screens/NAME.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Screen: " + type.getSimpleName());
            // Cleared so the wait below ends only on an intent this activity starts; a null left
            // after ten seconds ends the outer loop.
            intent = null;
            for (int second = 0; second < 10 && intent == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Saved after the wait, so the picture shows the screen once the timers run during
            // those seconds have fired.
            save(activity, type.getSimpleName());
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps createBitmap, which rejects a zero width or height, working when the
        // decor was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use, since FileOutputStream cannot create missing
        // folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
