package com.melvodor.client.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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

/** Changing the profile photo: a photo taken with the camera goes on to the crop screen. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalInfoActTest {

    @After
    public void signOut() {
        AppPreference.I().clear();
    }

    @Test
    public void aCameraPhotoIsCroppedEvenWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        try (AppServer server = AppServer.install()) {
            Robolectric.setupContentProvider(RepairSubmitActTest.MediaScanner.class, MediaStore.AUTHORITY); // a device's media store
            ActivityController<PersonalInfoAct> controller = Robolectric.buildActivity(PersonalInfoAct.class).setup();
            controller.get().findViewById(R.id.iv_personal_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_camera).performClick();
            Uri photo = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

            PersonalInfoAct act = controller.recreate().get(); // the system reclaimed it while the camera ran
            shadowOf(act).callOnActivityResult(13, Activity.RESULT_OK, null);
            Intent crop = shadowOf(act).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(photo, crop.getData());
        }
    }
}
