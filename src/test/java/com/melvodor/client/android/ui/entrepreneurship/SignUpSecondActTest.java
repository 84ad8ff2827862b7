/*
 * Exercises the project step of the contest sign-up by filling EditTexts, feeding picker and
 * member results straight into onActivityResult, and pressing submit through a helper that returns
 * the toast text. The first test walks the checks in order, fixing one fault per submit until the
 * form passes. It then reads the saved draft back through SignUpUtil for contest "3". The other
 * tests check that an edited member keeps its education code and that a lone decimal point counts
 * as no value. Each test sets App's user to id "42" before opening the page.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.SignUpDetailEntity;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.SignUpUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The project step of a contest sign-up: the form is checked in order (name, introduction, phase
 * and domain from their pickers, funds and share above zero, at least two team members), and a
 * form that passes is kept as this member's draft for the contest before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpSecondActTest {

    /**
     * Sleeps past the click guard, calls onClick directly with the submit view, then idles the
     * main looper so the toast is posted before it is read. If the toast's view has no
     * tv_toast_text, the lookup returns null and the read throws.
     */
    private static String submit(SignUpSecondAct act) throws InterruptedException {
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        act.onClick(act.findViewById(R.id.submit));
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text))
                .getText().toString();
    }

    /**
     * Builds the result a picker returns: the text that is shown and the code that is stored.
     */
    private static Intent picked(String text, String value) {
        return new Intent().putExtra("text", text).putExtra("value", value);
    }

    /**
     * Wraps a member with only a name and a phone in the member_info extra, the same extra the
     * member form returns.
     */
    private static Intent member(String name, String tel) {
        TeamMember m = new TeamMember();
        m.setReal_name(name);
        m.setTel(tel);
        return new Intent().putExtra("member_info", m);
    }

    @Test
    public void theFormIsCheckedStepByStepAndAPassingOneIsKeptAsTheDraft() throws InterruptedException {
        App.getInstance().user = new Gson().fromJson("{\"id\":\"42\"}", User.class);
        SignUpDetailEntity entity = new SignUpDetailEntity();
        entity.setActivity_id("3");
        entity.setCompany_name("示例公司");
        // apply_id, to_email and the entity are passed on by the page. The draft's company name
        // asserted at the end comes from this entity.
        Intent intent = new Intent().putExtra("activity_id", "3").putExtra("apply_id", "7")
                .putExtra("to_email", "a@b.cn").putExtra("signUpDetailEntity", entity)
                .putStringArrayListExtra("pcardList", new ArrayList<String>())
                .putStringArrayListExtra("license_List", new ArrayList<String>());
        SignUpSecondAct act = Robolectric.buildActivity(SignUpSecondAct.class, intent).setup().get();

        ((EditText) act.findViewById(R.id.et_project_name)).setText("智能门锁");
        ((EditText) act.findViewById(R.id.et_project_descript)).setText("手机开门");
        ((EditText) act.findViewById(R.id.et_project_capital)).setText("0");
        ((EditText) act.findViewById(R.id.et_project_value)).setText("10");
        // Name, introduction, funds "0" and share "10" are filled but no phase has been picked.
        // The phase check therefore fails first, ahead of the funds check.
        assertEquals("请选择项目阶段", submit(act));

        // Request codes 1 and 2 are the phase and domain pickers; each result sets both the shown
        // text and the stored code.
        act.onActivityResult(1, Activity.RESULT_OK, picked("天使轮", "2"));
        act.onActivityResult(2, Activity.RESULT_OK, picked("智能硬件", "5"));
        assertEquals("天使轮", ((TextView) act.findViewById(R.id.tv_project_step)).getText().toString());
        // With both pickers set, funds of "0" is the next check to fail.
        assertEquals("募集资金需大于0", submit(act));

        ((EditText) act.findViewById(R.id.et_project_capital)).setText("50");
        // Request code 101 adds a member. One member is below the minimum of two.
        act.onActivityResult(101, Activity.RESULT_OK, member("张三", "13800000000"));
        assertEquals("请添加至少两位团队成员", submit(act));

        act.onActivityResult(101, Activity.RESULT_OK, member("李四", "13900000000"));
        // Earlier toasts are cleared. This passing submit is checked through the saved draft, not
        // through a toast.
        ShadowToast.reset();
        Thread.sleep(510);
        act.onClick(act.findViewById(R.id.submit));

        // The draft is read back under the contest id "3" the page was opened with. Funds and
        // share are kept as the typed strings "50" and "10".
        SignUpDetailEntity draft = new SignUpUtil(act, "3").getData();
        assertEquals("智能门锁", draft.getProject_name());
        assertEquals("50", draft.getFundraising());
        assertEquals("10", draft.getAssignment());
        assertEquals("示例公司", draft.getCompany_name());
        assertEquals(2, draft.getTeams().size());
        // Members keep the order in which they were added, so the second one added is at index 1.
        assertEquals("李四", draft.getTeams().get(1).getReal_name());
    }

    @Test
    public void aMemberEditedWithoutPickingTheEducationAgainKeepsItsCode() throws InterruptedException {
        App.getInstance().user = new Gson().fromJson("{\"id\":\"42\"}", User.class);
        Intent intent = new Intent().putExtra("activity_id", "3").putExtra("signUpDetailEntity", new SignUpDetailEntity())
                .putStringArrayListExtra("pcardList", new ArrayList<String>())
                .putStringArrayListExtra("license_List", new ArrayList<String>());
        SignUpSecondAct act = Robolectric.buildActivity(SignUpSecondAct.class, intent).setup().get();
        TeamMember m = new TeamMember();
        m.setReal_name("张三");
        m.setCard_no("11010519491231002X");
        m.setEmail("a@b.cn");
        // Code "3" with the name "本科". The edit form shows the name, and the saved member must
        // keep the code even though no education is picked again.
        m.setEducation_level("3");
        m.setEducation_level_name("本科");
        act.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("member_info", m));

        Thread.sleep(510);
        ((GridView) act.findViewById(R.id.member_layout)).performItemClick(null, 0, 0);
        TeamMemberInfoAct edit = Robolectric.buildActivity(TeamMemberInfoAct.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("本科", ((TextView) edit.findViewById(R.id.member_education)).getText().toString());
        Thread.sleep(510);
        edit.findViewById(R.id.btn_submit).performClick();
        TeamMember saved = (TeamMember) shadowOf(edit).getResultIntent().getSerializableExtra("member_info");
        assertEquals("3", saved.getEducation_level());
        // The result carries the tile's position, 0, along with the member.
        assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void aLoneDecimalPointForTheFundsOrTheShareIsAskedForAgain() throws InterruptedException {
        App.getInstance().user = new Gson().fromJson("{\"id\":\"42\"}", User.class);
        Intent intent = new Intent().putExtra("activity_id", "3").putExtra("signUpDetailEntity", new SignUpDetailEntity())
                .putStringArrayListExtra("pcardList", new ArrayList<String>())
                .putStringArrayListExtra("license_List", new ArrayList<String>());
        SignUpSecondAct act = Robolectric.buildActivity(SignUpSecondAct.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.et_project_name)).setText("智能门锁");
        ((EditText) act.findViewById(R.id.et_project_descript)).setText("手机开门");
        act.onActivityResult(1, Activity.RESULT_OK, picked("天使轮", "2"));
        act.onActivityResult(2, Activity.RESULT_OK, picked("智能硬件", "5"));

        ((EditText) act.findViewById(R.id.et_project_value)).setText("10");
        ((EditText) act.findViewById(R.id.et_project_capital)).setText(".");
        // With funds set to ".", the derived price text stays empty instead of showing a computed
        // value.
        assertEquals("", ((TextView) act.findViewById(R.id.tv_project_price)).getText().toString());
        // A lone "." is treated as no funds entered, so the "fill in" message appears rather than
        // the "above zero" one.
        assertEquals("请填写募集资金", submit(act));

        ((EditText) act.findViewById(R.id.et_project_capital)).setText("50");
        ((EditText) act.findViewById(R.id.et_project_value)).setText(".");
        // Roles swapped: valid funds "50" with a "." share also leaves the price empty, and submit
        // asks for the share.
        assertEquals("", ((TextView) act.findViewById(R.id.tv_project_price)).getText().toString());
        assertEquals("请填写出让比例值", submit(act));
    }
}
