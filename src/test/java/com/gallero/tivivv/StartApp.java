/*
 * Puts a saved channel into SharedPrefs before the launch so the app finds it at start-up, then
 * follows each started activity to the front one. It lets the main looper run for about 3 s of
 * real time, prints every visible text of that screen and any showing dialog, and writes both into
 * one PNG. The HTTP server stays up for the whole run and is stopped only at the end.
 */
package com.gallero.tivivv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallero.tivivv.models.M3UItem;
import com.gallero.tivivv.sharedPrefs.SharedPrefs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its Android host, as the launcher would (not a test: the
 * README runs it by name). The saved channel points at a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The playlist body is only the "#EXTM3U" header, and null is passed as the request log
        // because no request is checked.
        HttpServer server = TestSupport.serve(Map.of("/channel.m3u8", "#EXTM3U\n"), null);
        SharedPrefs.Companion.getInstance().putM3UItem(new M3UItem("Channel 1", "local", "Local channel", null,
                TestSupport.url(server, "/channel.m3u8"), null));
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's launcher activity; a null intent or
        // one without a component ends the loop below.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        // Each activity the front one starts comes up in its turn, as the system would start it.
        while (intent != null && intent.getComponent() != null) {
            // Class.forName loads the component's class, and asSubclass throws ClassCastException
            // if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so each activity is
            // fully up before the intents it started are read.
            front = Robolectric.buildActivity(type, intent).setup().get();
            // getNextStartedActivity takes the oldest pending started intent, or null when there
            // is none; so an activity that only starts another hands the front to that one.
            intent = shadowOf(front).getNextStartedActivity();
        }
        // Real time matters here: every 50 ms the paused main looper is idled, about 60 rounds in
        // 3000 ms, so results posted by background work such as the download get run.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(getMainLooper()).idle();
        }
        View screen = front.getWindow().getDecorView();
        // getLatestDialog returns the last dialog created even if it was dismissed, which is why
        // isShowing is checked before it is drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Front screen: " + front.getClass().getSimpleName());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw()
        // produce real pixels rather than an empty bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            printTexts(window);
            // Centres the dialog on the screen: for example a 1080x1920 screen and an 800x400
            // dialog translate the canvas by (140, 760).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop(0);
    }

    /**
     * Walks the tree depth first, printing each non-empty TextView (subclasses such as Button
     * included) with a two-space indent; a view that is not VISIBLE is skipped along with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
