package com.melvodor.client.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.property.RepairSubmitActTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Completing the profile: next is enabled once the name, a photo, the sex and the birthday are all
 * given, and a photo taken with the camera goes on to the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImproveInfoActTest {

    @Test
    public void nextIsEnabledOnceAllFourAreGivenWhateverComesLast() {
        ImproveInfoAct act = Robolectric.buildActivity(ImproveInfoAct.class).setup().get();
        ((EditText) act.findViewById(R.id.name)).setText("小明");
        act.findViewById(R.id.photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_gallery).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, null); // cropped
        assertFalse(act.findViewById(R.id.next).isEnabled()); // no sex, no birthday yet

        act.findViewById(R.id.sex_btn).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog)).performItemClick(null, 0, 0);
        assertFalse(act.findViewById(R.id.next).isEnabled()); // no birthday yet
        act.findViewById(R.id.brithday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(act.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void aCameraPhotoIsCroppedEvenWhenTheScreenWasRecreatedMeanwhile() {
        Robolectric.setupContentProvider(RepairSubmitActTest.MediaScanner.class, MediaStore.AUTHORITY); // a device's media store
        ActivityController<ImproveInfoAct> controller = Robolectric.buildActivity(ImproveInfoAct.class).setup();
        controller.get().findViewById(R.id.photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_camera).performClick();
        Uri photo = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        ImproveInfoAct act = controller.recreate().get(); // the system reclaimed it while the camera ran
        shadowOf(act).callOnActivityResult(13, Activity.RESULT_OK, null);
        assertEquals(photo, shadowOf(act).getNextStartedActivity().getData()); // on to the crop screen
    }
}
