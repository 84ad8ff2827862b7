/*
 * Checks the confirmation screen built from a Gson-parsed SignUpDetailEntity plus fixed project
 * extras. One helper opens the activity through Robolectric's full lifecycle, and another reads a
 * TextView's text under any view root. Each test asserts on the rendered rows and the team cards.
 * The two tests pass the same extras and differ only in the entity JSON, so what each one expects
 * follows from which keys that JSON carries.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.SignUpDetailEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The last sign-up step shows what will be sent: one card per team member, their count, the
 * amounts in ten thousands of yuan, and only the rows that have something to show.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmInfoActTest {

    /**
     * Casts whatever the id resolves to as a TextView. A missing id or a view that is not a
     * TextView throws, which fails the test instead of yielding an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * All callers share the same project extras, including funds "50.00", share "10.00" and empty
     * card and licence lists, so only the entity varies. setup() runs create, start and resume, so
     * the views are filled before the caller reads them.
     */
    private static ConfirmInfoAct open(String entityJson) {
        SignUpDetailEntity entity = new Gson().fromJson(entityJson, SignUpDetailEntity.class);
        Intent intent = new Intent().putExtra("apply_id", "7").putExtra("project_name", "智能门锁")
                .putExtra("project_descript", "手机开门").putExtra("fundraising", "50.00")
                .putExtra("assignment", "10.00").putExtra("entered_money", "0").putExtra("entity", entity)
                .putStringArrayListExtra("pcardList", new ArrayList<String>())
                .putStringArrayListExtra("license_List", new ArrayList<String>());
        return Robolectric.buildActivity(ConfirmInfoAct.class, intent).setup().get();
    }

    @Test
    public void theConfirmationShowsEachMemberAndTheProjectAsItWillBeSent() {
        // Two members, the second with neither major nor school, and is_addshow "1"; the checkbox
        // assertion at the end pairs with that flag.
        ConfirmInfoAct act = open("{\"activity_id\":\"3\",\"company_name\":\"示例公司\",\"entered_linkman\":\"张三\","
                + "\"project_valuation\":\"500\",\"project_phases_name\":\"天使轮\",\"is_addshow\":\"1\","
                + "\"teams\":[{\"real_name\":\"张三\",\"tel\":\"13800000000\",\"education_name\":\"本科\","
                + "\"major\":\"电子\",\"schools\":\"示例大学\"},"
                + "{\"real_name\":\"李四\",\"tel\":\"13900000000\",\"education_name\":\"硕士\"}]}");

        assertEquals("智能门锁", text(act.getWindow().getDecorView(), R.id.project_name));
        // The fundraising extra "50.00" is shown as given with the 万元 suffix, while the valuation
        // on the next line comes from the entity's "500".
        assertEquals("50.00万元", text(act.getWindow().getDecorView(), R.id.project_funds));
        assertEquals("500万元", text(act.getWindow().getDecorView(), R.id.project_price));
        // The count is the size of the teams array, two here, followed by 人.
        assertEquals("2人", text(act.getWindow().getDecorView(), R.id.team_count));
        assertEquals("天使轮", text(act.getWindow().getDecorView(), R.id.project_step));

        ViewGroup cards = act.findViewById(R.id.container);
        assertEquals(2, cards.getChildCount());
        assertEquals("张三", text(cards.getChildAt(0), R.id.name));
        // Education and major are joined with a bar. The second card has no major, so it shows the
        // education alone.
        assertEquals("本科|电子", text(cards.getChildAt(0), R.id.professional));
        assertEquals("硕士", text(cards.getChildAt(1), R.id.professional));
        // The second member has no schools key, so the school row of its card is hidden.
        assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.shcool).getVisibility());

        // No organisation code and no plan file: their rows are hidden.
        assertEquals(View.GONE, act.findViewById(R.id.codelayer).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.plan).getVisibility());
        // is_addshow "1" gives a checked box; the next test passes "0" and expects it unchecked.
        assertTrue(((CheckBox) act.findViewById(R.id.checkbox2)).isChecked());
    }

    @Test
    public void aCodeAndAPlanFileShowTheirRows() {
        // An empty teams array with an organisation code and a file path, the inputs that decide
        // whether the code and plan rows show.
        ConfirmInfoAct act = open("{\"activity_id\":\"3\",\"organization_code\":\"91320000XX\","
                + "\"file\":\"/sdcard/plan.pdf\",\"project_file_name\":\"plan.pdf\",\"is_addshow\":\"0\",\"teams\":[]}");

        assertEquals(View.VISIBLE, act.findViewById(R.id.codelayer).getVisibility());
        assertEquals("91320000XX", text(act.getWindow().getDecorView(), R.id.pcode));
        assertEquals(View.VISIBLE, act.findViewById(R.id.plan).getVisibility());
        // The plan row shows project_file_name, "plan.pdf", not the full file path.
        assertEquals("plan.pdf", text(act.getWindow().getDecorView(), R.id.plan));
        assertFalse(((CheckBox) act.findViewById(R.id.checkbox2)).isChecked());
    }
}
