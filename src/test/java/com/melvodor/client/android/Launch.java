package com.melvodor.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.client.android.ui.GuideAct;
import com.melvodor.client.android.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * Starts the app as its host does: the App from the manifest, then the launcher StartAct, and
 * follows each screen that hands over to the next and finishes. Prints the visible texts of the
 * screen it lands on and saves a PNG of it in target/launch/.
 * -Dlaunch.start=later starts as after the guide was seen; -Dlaunch.activity=ui.v2.ResourceListAct
 * opens that activity (a name under com.melvodor.client.android) instead of the launcher.
 * -Dlaunch.server=on starts the servers' stand-in (stubs/server) and points the app at it as a device's proxy
 * setting and trusted certificate would (AppServer), then prints the requests it got.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Launch {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch.activity", "");
        AppServer server = "on".equals(System.getProperty("launch.server")) ? AppServer.install() : null;
        if ("later".equals(System.getProperty("launch.start"))) {
            // What GuideAct keeps once the guide has been seen.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean(GuideAct.PRE_GUIDE_FLAG, false)
                    .putInt(GuideAct.VERSION_CODE, AppUtil.getVersionCode(RuntimeEnvironment.getApplication()))
                    .commit();
        }
        Class<?> start = name.isEmpty() ? StartAct.class : Class.forName("com.melvodor.client.android." + name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), start);
        Activity activity = Robolectric.buildActivity(start.asSubclass(Activity.class), intent).setup().get();
        settle(server);
        for (Intent next; activity.isFinishing()
                && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            settle(server);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        File dir = new File("target/launch");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + png.getAbsolutePath());
        if (server != null) {
            System.out.println("Requests the stand-in got:");
            for (StandInServer.Request r : server.requests) {
                System.out.println("  " + r.method + " " + r.host + " " + r.path + " " + r.params + (r.answered ? "" : "  (no answer)"));
            }
            server.close();
        }
    }

    private static void settle(AppServer server) throws InterruptedException {
        if (server == null) {
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            server.settle(1000);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
