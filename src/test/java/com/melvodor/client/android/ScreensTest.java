package com.melvodor.client.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.ui.GuideAct;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import server.StandInServer;

/**
 * Opens every activity of the manifest once, with the extras its callers put in its Intent
 * (src/test/resources/screens/*.txt), and checks that it shows its layout or hands over.
 * Extras lines: "ui.v2.ResourceDetailV2Act id=s:12 type=i:2 list=json:java.util.ArrayList:[]";
 * types s (String), i (int), l (long), b (boolean), d (double), json:CLASS:JSON (a Serializable
 * or Parcelable built with Gson; [Ljava.lang.String; for a String[], java.util.ArrayList<CLASS>
 * for a list of CLASS). -Dscreens=ui.v2.,ui.v3. limits the walk to names starting so.
 * The walk runs with the servers' stand-in (AppServer) and prints each request that got no answer.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScreensTest {
    private static final String PACKAGE = "com.melvodor.client.android";
    private static final Pattern EXTRA = Pattern.compile("(\\w+)=(s|i|l|b|d|json:[\\w.$\\[;<>]+):(\\S*)");
    /** Pages of the first commit that hold no layout. */
    private static final List<String> EMPTY = Arrays.asList("ui.MessageAct");

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() throws Exception {
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), StandardCharsets.UTF_8);
        Map<String, String> extras = new LinkedHashMap<>();
        File[] files = new File("src/test/resources/screens").listFiles();
        for (File file : files == null ? new File[0] : files) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] parts = line.trim().split(" ", 2);
                    extras.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
            }
        }
        List<Object[]> screens = new ArrayList<>();
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            String name = m.group(1).startsWith(".") ? m.group(1).substring(1) : m.group(1);
            if (!m.group(1).startsWith(".")) {
                continue; // the outside SDKs' own screens
            }
            for (String prefix : System.getProperty("screens", "").split(",")) {
                if (name.startsWith(prefix)) {
                    screens.add(new Object[] {name, extras.get(name)});
                    break;
                }
            }
        }
        return screens;
    }

    private final String name;
    private final String extras;

    public ScreensTest(String name, String extras) {
        this.name = name;
        this.extras = extras;
    }

    @Test
    public void opens() throws Exception {
        // The app always shows the guide on its first start, which saves the default quick menu.
        Robolectric.buildActivity(GuideAct.class).setup();
        Class<? extends Activity> cls = Class.forName(PACKAGE + "." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        Matcher m = EXTRA.matcher(extras == null ? "" : extras);
        while (m.find()) {
            String key = m.group(1), type = m.group(2), value = m.group(3);
            switch (type) {
                case "s": intent.putExtra(key, value); break;
                case "i": intent.putExtra(key, Integer.parseInt(value)); break;
                case "l": intent.putExtra(key, Long.parseLong(value)); break;
                case "b": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "d": intent.putExtra(key, Double.parseDouble(value)); break;
                default:
                    String typeName = type.substring(5);
                    Type objectType = Class.forName(typeName.replaceAll("<.*", ""));
                    if (typeName.contains("<")) {
                        objectType = TypeToken.getParameterized(objectType,
                                Class.forName(typeName.replaceAll(".*<|>", ""))).getType();
                    }
                    Object object = new Gson().fromJson(value, objectType);
                    if (object instanceof android.os.Parcelable) {
                        intent.putExtra(key, (android.os.Parcelable) object);
                    } else {
                        intent.putExtra(key, (Serializable) object);
                    }
            }
        }
        ActivityController<? extends Activity> controller;
        try (AppServer server = AppServer.install()) {
            controller = Robolectric.buildActivity(cls, intent).setup();
            server.settle(200);
            for (StandInServer.Request r : server.requests) {
                if (!r.answered) {
                    System.out.println("No answer (" + name + "): " + r.method + " " + r.host + " " + r.path + " " + r.params);
                }
            }
        }
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(name + " shows nothing and hands over to no screen",
                content.getChildCount() > 0 || activity.isFinishing() || EMPTY.contains(name));
        // Closed again, so that no screen stays on the app's buses for the tests after it.
        controller.pause().stop().destroy();
    }
}
