/*
 * Checks that the parking-card bill screen turns the pay records of a card, given as JSON in the
 * "parkCard" extra, into rows of its list. The test builds the activity with Robolectric and lays
 * out the RecyclerView by hand so that its row views exist. It then flattens each row to one
 * string with texts and compares the rows, in order, with the expected list.
 */
package com.melvodor.client.android.ui.parking.bill;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParkCarBillActivityTest {

    /**
     * Joins the title, time and price texts of one row with single spaces, in that fixed order,
     * and skips any of the three views the row's layout lacks. A row holding only a title and a
     * time gives "title time". A row with none of them gives "".
     */
    private static String texts(View row) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.titleTextView, R.id.timeTextView, R.id.priceTextView}) {
            View view = row.findViewById(id);
            if (view != null) {
                // The separator is added only once some text is already there, so a row never
                // starts with a space.
                text.append(text.length() == 0 ? "" : " ").append(((TextView) view).getText());
            }
        }
        return text.toString();
    }

    @Test
    public void aCardsPaymentsShowAsApplicationAndRenewalRows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkCarBillActivity.class);
        intent.putExtra("parkCard", "{\"car_no\":\"粤B12345\",\"payRecordVOList\":["
                + "{\"createTime\":\"2019-01-01 09:00:00\",\"payTime\":\"2019-01-01 09:05:00\",\"amount\":\"300.00\",\"status\":\"1\"},"
                + "{\"payTime\":\"2019-04-01 10:00:00\",\"amount\":\"280.00\",\"status\":\"2\"}]}");
        Activity activity = Robolectric.buildActivity(ParkCarBillActivity.class, intent).setup().get();

        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // Under Robolectric the RecyclerView has no child views until it is measured and laid out.
        // The 1920-pixel height must fit all five rows, because only laid-out children are read
        // below.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(texts(recyclerView.getChildAt(i)));
        }

        // The status "1" record yields three rows: its createTime, its payTime and its amount. The
        // status "2" record has no createTime and yields two rows: its payTime under the renewal
        // title, then its amount.
        assertEquals(Arrays.asList(
                "办理时间 2019-01-01 09:00:00",
                "支付时间 2019-01-01 09:05:00",
                "￥ 300.00",
                "续费时间 2019-04-01 10:00:00",
                "￥ 280.00"), rows);
    }
}
