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
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does: the App from the manifest, then the launcher StartAct, and
 * follows each screen that hands over to the next and finishes. Prints the visible texts of the
 * screen it lands on and saves a PNG of it in target/launch/.
 * -Dlaunch.start=later starts as after the guide was seen; -Dlaunch.activity=ui.v2.ResourceListAct
 * opens that activity (a name under com.melvodor.client.android) instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch.activity", "");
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
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; activity.isFinishing()
                && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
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
