/*
 * Drives the contest page against an AppServer that answers from canned JSON, then follows the
 * intents it starts into SignUpProjectAct and VoteAct. Each test installs the server in
 * try-with-resources so it is closed afterwards, and most open the page with contest id "3".
 * Before clicking, a test waits for a visible result of the index answer, then checks the started
 * intent, the parameters the next page sends, or the list that page fills. Two tests edit the
 * index answer's activity_infos to an empty array or remove it, and the last checks the login
 * receiver exists only between setup and destroy.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.AppServer;
import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.app.AppPreference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The contest page: its registered projects row and its picture lead on to their lists; it listens for
 * logins while open only.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EntrepreneurshipMainActTest {

    /**
     * The id extra "3" reappears as the id of the projects intent and as activity_id in the
     * projects request. setup() also sends the page's index request.
     */
    private static EntrepreneurshipMainAct open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntrepreneurshipMainAct.class)
                .putExtra("id", "3").putExtra("title", "创业大赛");
        return Robolectric.buildActivity(EntrepreneurshipMainAct.class, intent).setup().get();
    }

    @Test
    public void theRegisteredProjectsRowOpensTheContestsProjects() throws Exception {
        try (AppServer server = AppServer.install()) {
            // The token is stored before the page opens, so the page is already signed in when it
            // asks for the registered count.
            AppPreference.I().putString("token", "tok-1");
            EntrepreneurshipMainAct act = open();
            TextView row = act.findViewById(R.id.tv_event_project);
            // Waiting for this text shows the index answer has been applied. Clicking the row
            // earlier would test a page that has not loaded yet.
            AppServer.await(() -> row.getText().toString().equals("已报名参赛项目：2个"));
            row.performClick();
            Intent toProjects = shadowOf(act).getNextStartedActivity();
            assertEquals(SignUpProjectAct.class.getName(), toProjects.getComponent().getClassName());
            assertEquals("3", toProjects.getStringExtra("id"));

            SignUpProjectAct projects = Robolectric.buildActivity(SignUpProjectAct.class, toProjects).setup().get();
            // The request carries a JSON string under params, and its data object holds the
            // contest id passed on from the main page.
            assertEquals("3", new JSONObject(server.request("/match/applyProjects").params.get("params"))
                    .getJSONObject("data").getString("activity_id"));
            ListView list = projects.findViewById(R.id.listView);
            // The list fills asynchronously, so its count is polled rather than read once.
            AppServer.await(() -> list.getAdapter().getCount() == 2);
            assertEquals("智能门锁", ((TextView) list.getAdapter().getView(0, null, list)
                    .findViewById(R.id.project_name)).getText().toString());
        }
    }

    @Test
    public void theVoteListShowsItsTeams() throws Exception {
        try (AppServer server = AppServer.install()) {
            EntrepreneurshipMainAct act = open();
            // Meets the index request and lets its answer settle before the picture is clicked, so
            // the click has a loaded page behind it.
            server.request("/match/index");
            server.settle(200);
            act.findViewById(R.id.iv_event_pic).performClick();
            Intent toVote = shadowOf(act).getNextStartedActivity();
            assertEquals(VoteAct.class.getName(), toVote.getComponent().getClassName());

            VoteAct vote = Robolectric.buildActivity(VoteAct.class, toVote).setup().get();
            server.request("/match/vote/list");
            ListView list = vote.findViewById(R.id.votelist);
            // The header, two teams and the load-more footer, hidden once all have come.
            AppServer.await(() -> list.getAdapter().getCount() == 4);
            // Position 2 is the second team, because position 0 is the header.
            assertEquals("空气盒子", ((TextView) list.getAdapter().getView(2, null, list)
                    .findViewById(R.id.company)).getText().toString());
        }
    }

    @Test
    public void aContestWithNoActivityEntryStillOpensVoting() throws Exception {
        // Starts from the canned index answer on disk, so the edit below changes only
        // activity_infos and leaves every other field as served.
        JSONObject index = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/server/answers/makerstar_appserver/match/index.json")), StandardCharsets.UTF_8));
        // An empty array; the picture must still start VoteAct.
        index.getJSONObject("data").put("activity_infos", new JSONArray());
        try (AppServer server = AppServer.install()) {
            server.answer("/match/index", index.toString());
            EntrepreneurshipMainAct act = open();
            TextView row = act.findViewById(R.id.tv_event_project);
            AppServer.await(() -> row.getText().toString().equals("已报名参赛项目：2个"));
            act.findViewById(R.id.iv_event_pic).performClick();
            assertEquals(VoteAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sharingAContestWithNoActivityEntriesKeepsThePage() throws Exception {
        JSONObject index = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/server/answers/makerstar_appserver/match/index.json")), StandardCharsets.UTF_8));
        // Here the key is removed altogether, unlike the empty array in the previous test.
        index.getJSONObject("data").remove("activity_infos");
        try (AppServer server = AppServer.install()) {
            server.answer("/match/index", index.toString());
            EntrepreneurshipMainAct act = open();
            TextView row = act.findViewById(R.id.tv_event_project);
            AppServer.await(() -> row.getText().toString().equals("已报名参赛项目：2个"));
            // Tapping the right-hand text with no activity entries must not crash and must not
            // open a dialog.
            act.findViewById(R.id.tv_right_text).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void theLoginListenerGoesWithThePage() throws Exception {
        try (AppServer server = AppServer.install()) {
            Intent login = new Intent("com.melvodor.client.android.login");
            ActivityController<EntrepreneurshipMainAct> page = Robolectric.buildActivity(EntrepreneurshipMainAct.class,
                    new Intent(RuntimeEnvironment.getApplication(), EntrepreneurshipMainAct.class).putExtra("id", "3")).setup();
            // The receiver for the login action is registered once setup has run.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(login));
            server.settle(200);
            // After pause, stop and destroy, the following assertion fails if the page left its
            // receiver registered.
            page.pause().stop().destroy();
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(login));
        }
    }
}
