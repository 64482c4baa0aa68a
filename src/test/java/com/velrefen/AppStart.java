/*
 * Runs the app under Robolectric against a StubServer whose URL is put in the velrefen.server
 * property before any activity is built. The launcher activity comes from the manifest, and each
 * newly started activity is then built in turn until no start is pending. show() builds one screen
 * fully and lets three seconds of main-looper time pass, so delayed starts are recorded. draw()
 * lays out the last screen's window at a fixed pixel size and writes it as a PNG.
 */
package com.velrefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.velrefen.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in backend, runs the app from the manifest's
 * launcher activity, follows the screens it starts, prints the one that shows and saves a picture
 * of it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // the stand-in backend first, and the app pointed at it
        StubServer server = StubServer.start();
        System.setProperty("velrefen.server", server.url());
        System.out.println("Stand-in backend: " + server.url());
        // setPackage limits resolution to this app's own launcher entries; resolveActivity returns
        // null if the manifest declares none, and the next line would then throw.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        // An explicit component is needed because show() loads the activity class from
        // intent.getComponent().
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        Activity screen = show(launch);
        Intent next;
        // Each call consumes one recorded start, so the loop ends once none is pending and screen
        // holds the last one built.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = show(next);
        }
        System.out.println("Screen showing: " + screen.getClass().getName());
        System.out.println("Picture: " + draw(screen).getAbsolutePath());
        server.close();
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws Exception {
        // Needs an explicit component; for an intent without one, getComponent() returns null and
        // this line throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and post-resume; visible() attaches the
        // window so its decor view can be drawn later.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // past the splash's delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static File draw(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Pixel size of the 360x640 dp xhdpi qualifier at density 2: 360 × 2 = 720 and 640 × 2 =
        // 1280.
        int w = 720, h = 1280;
        // EXACTLY specs force the decor view to that size whatever its layout params; layout then
        // places it at the origin so draw covers the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir property overrides the relative default, which resolves against the
        // working directory.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // Named after the activity's simple class name, so a later run ending on the same screen
        // overwrites the file.
        File out = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
