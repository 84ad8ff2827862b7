/*
 * Checks that SignUpUtil keeps a sign-up form draft in the default shared preferences, under a key
 * made of the activity id followed by the user id. The draft is read back through a fresh
 * instance, so it outlives the object that saved it. The tests also cover a null form, another
 * activity, another user and stored text that no longer parses. The user id comes from the App
 * singleton, so changing it switches which draft is seen.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.entity.TeamMember;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-up form draft kept per activity and user between the sign-up screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpUtilTest {

    @Test
    public void aDraftComesBackForItsActivityAndUserOnly() {
        Context context = App.getInstance();
        App.getInstance().user.setId("3");
        SignUpUtil draft = new SignUpUtil(context, "12");
        // Nothing is stored yet under activity "12" and user "3", so there is no draft and the
        // result is null.
        assertNull(draft.getData());

        SignUpDetailEntity form = new SignUpDetailEntity();
        form.setActivity_id("12");
        form.setEntered_linkman("张三");
        form.setEntered_tel("13800000000");
        form.setCompany_name("星空科技");
        form.setProject_name("智能门锁");
        form.setProject_phases("2");
        form.setProject_domain_name("物联网");
        form.setProject_file_name("plan.pdf");
        form.setIs_agree("1");
        TeamMember lead = new TeamMember();
        lead.setReal_name("李四");
        lead.setEducation_level("3");
        TeamMember dev = new TeamMember();
        dev.setReal_name("王五");
        dev.setTel("13900000000");
        form.setTeams(Arrays.asList(lead, dev));
        draft.setData(form);

        // A new instance for the same activity reads back every field, including the nested list
        // of two team members in order. This shows the draft lives in preferences, not in the
        // SignUpUtil object.
        SignUpDetailEntity back = new SignUpUtil(context, "12").getData();
        assertEquals("12", back.getActivity_id());
        assertEquals("张三", back.getEntered_linkman());
        assertEquals("13800000000", back.getEntered_tel());
        assertEquals("星空科技", back.getCompany_name());
        assertEquals("智能门锁", back.getProject_name());
        assertEquals("2", back.getProject_phases());
        assertEquals("物联网", back.getProject_domain_name());
        assertEquals("plan.pdf", back.getProject_file_name());
        assertEquals("1", back.getIs_agree());
        assertEquals(2, back.getTeams().size());
        assertEquals("李四", back.getTeams().get(0).getReal_name());
        assertEquals("3", back.getTeams().get(0).getEducation_level());
        assertEquals("13900000000", back.getTeams().get(1).getTel());
        // The key is the activity id followed by the user id.
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(context).contains("123"));

        // A null form keeps the draft; another activity or another user has none.
        draft.setData(null);
        // Saving null leaves the earlier draft under key "123" in place.
        assertEquals("张三", new SignUpUtil(context, "12").getData().getEntered_linkman());
        // Activity "13" with user "3" looks under "133", where nothing was saved.
        assertNull(new SignUpUtil(context, "13").getData());
        App.getInstance().user.setId("4");
        // With user "4" the key becomes "124", so the draft saved by user "3" is not visible.
        assertNull(new SignUpUtil(context, "12").getData());
    }

    @Test
    public void aDraftThatNoLongerParsesCountsAsNone() {
        Context context = App.getInstance();
        App.getInstance().user.setId("3");
        // commit() writes synchronously, so the text is stored under "73" (activity "7", user "3")
        // before the read. Because the text does not parse, getData returns null rather than
        // throwing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("73", "{teams:7").commit();
        assertNull(new SignUpUtil(context, "7").getData());
    }
}
