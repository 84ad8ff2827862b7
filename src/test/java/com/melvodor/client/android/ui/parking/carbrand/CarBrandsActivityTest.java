/*
 * Checks the car-brand picker. It lists 11 brands, and each row that is laid out has a logo
 * drawable. Tapping a row sets RESULT_OK with that brand's name in the "brand" extra and finishes
 * the screen.
 */
package com.melvodor.client.android.ui.parking.carbrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvodor.client.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarBrandsActivityTest {

    @Test
    public void theBrandsShippedWithTheAppAreListedWithTheirLogosAndATappedOneIsReturned() {
        Activity activity = Robolectric.buildActivity(CarBrandsActivity.class).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // The item count comes from the adapter, so it can be checked before any layout.
        assertEquals(11, recyclerView.getAdapter().getItemCount());

        // Rows exist only after layout, and only those that fit in 1920 pixels are checked for a
        // logo.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            assertNotNull(((ImageView) recyclerView.getChildAt(i).findViewById(R.id.logoImageView)).getDrawable());
        }
        // Row 1 must be the brand asserted below, so this also fixes the order of the list.
        recyclerView.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("宝马", shadowOf(activity).getResultIntent().getStringExtra("brand"));
        // The result is set before finishing, so the caller can read it.
        assertTrue(activity.isFinishing());
    }
}
