/*
 * Checks the profile screen's photo flow under Robolectric. Picking a source in the dialog starts
 * an outside activity, and the test feeds its result back by hand to see what the screen starts or
 * shows next. The first test recreates the activity between starting the camera and getting its
 * result, so the output Uri given to the camera has to reach the new instance. The second test
 * goes through gallery, crop and save, and closes the server before saving so the upload fails.
 * Each test opens its own AppServer in try-with-resources, and signOut clears AppPreference
 * afterwards.
 */
package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;
import com.melvodor.client.android.ui.property.RepairSubmitActTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Changing the profile photo: a photo taken with the camera goes on to the crop screen, and a
 * failed upload of the new photo is told to the user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalInfoActTest {

    @After
    public void signOut() {
        // Removes any session left by signIn, so the tests do not depend on their order.
        AppPreference.I().clear();
    }

    @Test
    public void aCameraPhotoIsCroppedEvenWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        try (AppServer server = AppServer.install()) {
            // Registers RepairSubmitActTest's MediaScanner under MediaStore.AUTHORITY, so
            // MediaStore calls resolve to a provider.
            Robolectric.setupContentProvider(RepairSubmitActTest.MediaScanner.class, MediaStore.AUTHORITY); // a device's media store
            ActivityController<PersonalInfoAct> controller = Robolectric.buildActivity(PersonalInfoAct.class).setup();
            controller.get().findViewById(R.id.iv_personal_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_camera).performClick();
            // Keeps the Uri the camera was told to write to; the crop request must use this same
            // Uri later.
            Uri photo = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

            // recreate() destroys the instance and builds a new one from saved state, and the
            // result below goes only to the new instance.
            PersonalInfoAct act = controller.recreate().get(); // the system reclaimed it while the camera ran
            // The camera result carries no data Intent, because the photo is in the output Uri.
            shadowOf(act).callOnActivityResult(13, Activity.RESULT_OK, null);
            Intent crop = shadowOf(act).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The crop request uses the same Uri that was created before recreation.
            assertEquals(photo, crop.getData());
        }
    }

    @Test
    public void aFailedPhotoUploadIsToldToTheUser() throws Exception {
        try (AppServer server = AppServer.install()) {
            AppServer.signIn(); // as a new member would, with the stand-in's own answer
            PersonalInfoAct act = Robolectric.buildActivity(PersonalInfoAct.class).setup().get();
            ((EditText) act.findViewById(R.id.et_user_name)).setText("小明");
            act.findViewById(R.id.iv_personal_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
            // Answers the gallery Intent that was just started with a picked image Uri.
            shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            Intent crop = shadowOf(act).getNextStartedActivity();
            // The screen chose the crop output path, and the test writes the file there itself, in
            // place of the crop app.
            File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            cropped.getParentFile().mkdirs();
            // Copies a PNG from stubs/server so the upload has a real image file to read.
            Files.copy(new File("stubs/server/placeholder.png").toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(act).receiveResult(crop, Activity.RESULT_OK, null);

            // Closing the inner server makes the upload fail when it connects.
            server.server.close(); // the network is gone
            // Clears old toasts so the wait below catches the one caused by saving.
            ShadowToast.reset();
            act.findViewById(R.id.tv_right_text).performClick(); // 保存
            // The failure is reported from another thread, so the test polls for the toast and
            // then drains the looper before reading it.
            AppServer.await(() -> ShadowToast.getLatestToast() != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("图片上传失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString());
        }
    }
}
