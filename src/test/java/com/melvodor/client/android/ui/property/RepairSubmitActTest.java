/*
 * Covers reporting a repair through its screens. A type is picked from a list, then a site and a
 * description are set, then the submit form sends the report with or without a photo. The tests
 * also cover the rules that stop the flow, an empty project list, and a camera photo that arrives
 * after the form was recreated. setUp gives each test a fresh AppServer, and tearDown closes it
 * and clears the token. Answers for a path are set with server.answer before the screen that calls
 * that path is built, because the screens make their requests while they are being created. Each
 * next screen is built by hand from the Intent that nextStarted catches.
 */
package com.melvodor.client.android.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.user.LoginAct;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reporting a repair: the site and description it needs, then what the submission sends. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RepairSubmitActTest {

    /**
     * Shared by setUp, the tests and tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Installed before any activity is built, so the first requests of each screen reach it.
        server = AppServer.install();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the token, so that a test that signs in does not leave the next one signed in.
        AppPreference.I().putString("token", "");
        server.close();
    }

    /** A tap as a user makes it, over half a second after the last (closer taps are dropped). */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
        // Runs the work the click posts to the main looper before the test reads what it did.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of the latest toast from the app's own toast layout, through tv_toast_text.
     * It fails with an exception if no toast has been shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Builds the description screen for one repair item. setup runs it through creation, so its
     * site and quick-description requests start at once.
     */
    private static RepairDescribeAct describe(String item_id, String item_name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDescribeAct.class)
                .putExtra("item_id", item_id).putExtra("item_name", item_name);
        return Robolectric.buildActivity(RepairDescribeAct.class, intent).setup().get();
    }

    @Test
    public void aQuickDescriptionAtTheMembersSiteIsSubmittedWithoutPhotosOnceSignedIn() throws Exception {
        // Two settled sites and two quick descriptions are set before the screen is built.
        server.answer("/location/memberSettled", "{\"errorCode\":\"0000\",\"data\":[{\"id\":\"12\",\"name\":\"一号楼\"},{\"id\":\"14\",\"name\":\"二号楼\"}]}");
        server.answer("/repair/quickDescList", "{\"errorCode\":\"0000\",\"data\":[{\"quick_description\":\"水龙头漏水\"},{\"quick_description\":\"灯不亮\"}]}");
        RepairDescribeAct describe = describe("5", "水电维修");
        // The quick-description request carries the item id under "data" in its params JSON.
        assertEquals("5", new JSONObject(server.request("/repair/quickDescList").params.get("params"))
                .getJSONObject("data").getString("item_id"));
        // The first settled site, id 12, becomes the screen's location, and its id is sent on
        // submit below.
        AppServer.await(() -> "一号楼".equals(((TextView) describe.findViewById(R.id.tv_location)).getText().toString()));
        RecyclerView quick = describe.findViewById(R.id.desc_list_view);
        // The quick rows arrive asynchronously, so the list is measured and laid out again on
        // every poll. A measure of (0, 0) is an unspecified spec, which lets the list size itself
        // to its content.
        AppServer.await(() -> {
            quick.measure(0, 0);
            quick.layout(0, 0, 1080, 1920);
            return quick.getChildCount() == 2;
        });
        // Tapping a quick row copies its text into the description field.
        quick.getChildAt(1).performClick();
        assertEquals("灯不亮", ((TextView) describe.findViewById(R.id.et_desc)).getText().toString());
        tap(describe.findViewById(R.id.btn_next));
        Intent toSubmit = nextStarted(describe);
        assertEquals(RepairSubmitAct.class.getName(), toSubmit.getComponent().getClassName());

        RepairSubmitAct submit = Robolectric.buildActivity(RepairSubmitAct.class, toSubmit).setup().get();
        // The submit form shows the site, the item and the description handed over from the
        // description screen.
        assertEquals("一号楼", ((TextView) submit.findViewById(R.id.tv_location_name)).getText().toString());
        assertEquals("水电维修", ((TextView) submit.findViewById(R.id.tv_item_name)).getText().toString());
        assertEquals("灯不亮", ((TextView) submit.findViewById(R.id.tv_desc)).getText().toString());

        // Signed out: submitting without photos, as the dialog offers, asks to sign in first.
        tap(submit.findViewById(R.id.btn_submit));
        // With no photo added, submit first opens a dialog that suggests adding photos. Its cancel
        // button goes on without photos.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("添加图片，能帮助工作人员快速定位并解决问题！", ((TextView) ask.findViewById(R.id.tv_dialog_text)).getText().toString());
        ask.findViewById(R.id.btn_dialog_cancel).performClick();
        // With no token, going on opens the login screen instead of sending the report.
        assertEquals(LoginAct.class.getName(), nextStarted(submit).getComponent().getClassName());

        // A token in the preferences is enough for the form to count the user as signed in.
        AppPreference.I().putString("token", "tok-1");
        server.answer("/repair/order/submit", "{\"errorCode\":\"0000\"}");
        tap(submit.findViewById(R.id.btn_submit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();
        // The token is at the top level of params, and the report fields are under "data".
        // img_path is empty because no photo was added.
        JSONObject sent = new JSONObject(server.request("/repair/order/submit").params.get("params"));
        assertEquals("tok-1", sent.getString("token"));
        JSONObject data = sent.getJSONObject("data");
        assertEquals("灯不亮", data.getString("describe"));
        assertEquals("5", data.getString("item_id"));
        assertEquals("12", data.getString("location_id"));
        assertEquals("", data.getString("img_path"));

        // Accepted: said so, the repair history opens, and both forms close.
        assertEquals(RepairHistoryAct.class.getName(), nextStarted(submit).getComponent().getClassName());
        // The toast and both screens finishing follow the accepted answer set above.
        assertEquals("提交成功，社区运营官会立即处理！", toast());
        assertTrue(submit.isFinishing());
        assertTrue(describe.isFinishing());
    }

    @Test
    public void withNoRepairProjectsTheProjectListShowsEmpty() throws Exception {
        // The answer has no "data" field at all, and the list must still show as empty rather than
        // fail.
        server.answer("/repair/itemList", "{\"errorCode\":\"0000\",\"errorMsg\":\"成功\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairCategoryAct.class).putExtra("id", "5");
        RepairCategoryAct category = Robolectric.buildActivity(RepairCategoryAct.class, intent).setup().get();
        server.request("/repair/itemList");
        // Gives the answer time to reach the list before it is read.
        server.settle(200);
        ListView list = category.findViewById(R.id.category_list);
        assertEquals(0, list.getCount());
        // An empty list shows the list_empty view in its place.
        assertEquals(category.findViewById(R.id.list_empty), list.getEmptyView());
    }

    @Test
    public void withoutASettledSiteOrADescriptionNothingGoesOn() throws Exception {
        // An empty site list leaves the location showing its prompt, and that prompt is also what
        // the toast says when next is tapped.
        server.answer("/location/memberSettled", "{\"errorCode\":\"0000\",\"data\":[]}");
        RepairDescribeAct describe = describe("5", "水电维修");
        server.request("/location/memberSettled");
        AppServer.await(() -> "请选择报修站点".equals(((TextView) describe.findViewById(R.id.tv_location)).getText().toString()));
        ((TextView) describe.findViewById(R.id.et_desc)).setText("灯不亮");
        tap(describe.findViewById(R.id.btn_next));
        assertEquals("请选择报修站点", toast());
        // The next screen is not opened while the site is missing.
        assertNull(shadowOf(describe).getNextStartedActivity());

        // A second screen gets one site, so the only thing left to check is the description.
        server.answer("/location/memberSettled", "{\"errorCode\":\"0000\",\"data\":[{\"id\":\"12\",\"name\":\"一号楼\"}]}");
        RepairDescribeAct settled = describe("5", "水电维修");
        AppServer.await(() -> "一号楼".equals(((TextView) settled.findViewById(R.id.tv_location)).getText().toString()));
        ((TextView) settled.findViewById(R.id.et_desc)).setText("   ");
        tap(settled.findViewById(R.id.btn_next));
        assertEquals("请描述报修的问题", toast());
        assertNull(shadowOf(settled).getNextStartedActivity());
    }

    @Test
    public void aNewUserReportsARepairWithAPhotoThroughTheStandIn() throws Exception {
        // Signed in from the start. This test sets no answers of its own, so the types, site,
        // upload and submit replies are whatever AppServer gives for those paths.
        AppPreference.I().putString("token", "tok-1");
        RepairSelectTypeAct types = Robolectric.buildActivity(RepairSelectTypeAct.class).setup().get();
        ListView typeList = types.findViewById(R.id.type_list_view);
        // Three repair types and the row asking for other help.
        AppServer.await(() -> typeList.getAdapter().getCount() == 4);
        // The same half-second wait as tap, here before an item click.
        Thread.sleep(600);
        // Row 0 is the item later shown as the item name and sent as item_id "5".
        typeList.performItemClick(null, 0, 0);
        RepairDescribeAct describe = Robolectric.buildActivity(RepairDescribeAct.class, nextStarted(types)).setup().get();
        AppServer.await(() -> "创客空间".equals(((TextView) describe.findViewById(R.id.tv_location)).getText().toString()));
        ((TextView) describe.findViewById(R.id.et_desc)).setText("水龙头漏水");
        tap(describe.findViewById(R.id.btn_next));
        RepairSubmitAct submit = Robolectric.buildActivity(RepairSubmitAct.class, nextStarted(describe)).setup().get();
        assertEquals("水电维修", ((TextView) submit.findViewById(R.id.tv_item_name)).getText().toString());

        // A photo from the gallery, as the chooser hands it back.
        ((GridView) submit.findViewById(R.id.image_root)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
        Intent toGallery = nextStarted(submit);
        // A real PNG is copied to a temporary file, so the form gets a path it can read. The path
        // is returned in the "imgs" string array, as the picker hands it back.
        File photo = File.createTempFile("leak", ".png");
        Files.copy(new File("stubs/server/placeholder.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(submit).receiveResult(toGallery, Activity.RESULT_OK, new Intent().putExtra("imgs", new String[] {photo.getPath()}));
        // Waits for the photo to show, with the grid holding two cells.
        AppServer.await(() -> ((GridView) submit.findViewById(R.id.image_root)).getAdapter().getCount() == 2);

        // With a photo, submit first POSTs the upload to "/" and then sends the report. The
        // report's img_path is the path the upload answered with.
        tap(submit.findViewById(R.id.btn_submit));
        assertEquals("POST", server.request("/").method);
        JSONObject data = new JSONObject(server.request("/repair/order/submit").params.get("params")).getJSONObject("data");
        assertEquals("5", data.getString("item_id"));
        assertEquals("12", data.getString("location_id"));
        assertEquals("水龙头漏水", data.getString("describe"));
        assertEquals("/userfiles/photo1.jpg", data.getString("img_path"));
        assertEquals(RepairHistoryAct.class.getName(), nextStarted(submit).getComponent().getClassName());
    }

    @Test
    public void aPhotoTakenWhileTheSystemRecreatedTheFormIsStillAdded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairSubmitAct.class)
                .putExtra("item_id", "5").putExtra("item_name", "水电维修").putExtra("describe", "灯不亮")
                .putExtra("location_id", "12").putExtra("location_name", "一号楼");
        // Registers MediaScanner under the media store authority, so the form's calls to the media
        // store get an answer under Robolectric.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY); // a device's media store
        ActivityController<RepairSubmitAct> form = Robolectric.buildActivity(RepairSubmitAct.class, intent).setup();
        RepairSubmitAct submit = form.get();
        ((GridView) submit.findViewById(R.id.image_root)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_camera).performClick();
        Intent toCamera = nextStarted(submit);
        // The file URI the form told the camera to write to.
        Uri shot = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera app is in front long enough for the system to recreate the form, then it
        // writes the photo and returns.
        RepairSubmitAct recreated = form.recreate().get();
        // The photo is written only after the recreate, at the path the first instance chose. The
        // parent directories may not exist yet.
        new File(shot.getPath()).getParentFile().mkdirs();
        Files.copy(new File("stubs/server/placeholder.png").toPath(), new File(shot.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Passes 13 as the request code and no data Intent. The recreated form must therefore find
        // the photo from its own saved state, not from the result.
        shadowOf(recreated).callOnActivityResult(13, Activity.RESULT_OK, null);
        AppServer.await(() -> ((GridView) recreated.findViewById(R.id.image_root)).getAdapter().getCount() == 2);
    }

    /** Answers the file scan a camera request asks of the media store with the file's own address. */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Returns a Bundle whose EXTRA_STREAM is a file URI of arg, whatever the method name.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Returning true from onCreate lets the provider be used.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * None of the other operations is used by these tests, so they return null or 0.
         */
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
