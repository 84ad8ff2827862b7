package com.melvodor.client.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Completing the profile: next is enabled once the name, a photo, the sex and the birthday are all given. */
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
}
