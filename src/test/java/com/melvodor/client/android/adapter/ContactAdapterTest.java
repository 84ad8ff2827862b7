/*
 * Checks ContactAdapter, an expandable list built from two contact lists parsed with Gson:
 * contacts who have joined and contacts who have not. The first test fixes the order of the groups
 * and shows that an empty or null list yields no group. The second test clicks an invite button
 * and reads the started intent from Robolectric's shadow of the activity.
 */
package com.melvodor.client.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.Contact;
import com.melvodor.client.android.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone contacts screen's two groups, fed as that screen parses have_joined_list and
 * not_joined_list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactAdapterTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and its
     * own queue of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The TypeToken is needed because List<Contact> loses its element type at runtime, and Gson
     * needs that type to build Contact objects.
     */
    private static List<Contact> contacts(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Contact>>() { }.getType());
    }

    /**
     * Builds the header for one group with no recycled view and returns its title text.
     */
    private String title(ContactAdapter adapter, int group) {
        View view = adapter.getGroupView(group, true, null, new FrameLayout(activity));
        return ((TextView) view.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void membersToFollowComeFirstThenContactsToInviteAndAnEmptyListHasNoGroup() {
        // The joined list is the second argument and the not-joined list the third, so group 0
        // holds the one joined member and group 1 holds the two contacts to invite.
        ContactAdapter both = new ContactAdapter(activity,
                contacts("[{\"member_id\":\"8\",\"member_name\":\"李雷\",\"is_like\":\"1\"}]"),
                contacts("[{\"member_name\":\"韩梅梅\",\"remark\":\"13800000001\"},{\"member_name\":\"王五\",\"remark\":\"13800000002\"}]"));
        assertEquals(2, both.getGroupCount());
        assertEquals(1, both.getChildrenCount(0));
        assertEquals(2, both.getChildrenCount(1));
        assertEquals("他们也在OVU创客星，赶紧关注吧", title(both, 0));
        assertEquals("他们还没加入创客星，发出邀请", title(both, 1));

        // With the joined list empty, the invite group moves to index 0, so a group index counts
        // only the non-empty groups.
        ContactAdapter inviteOnly = new ContactAdapter(activity, new ArrayList<Contact>(),
                contacts("[{\"member_name\":\"韩梅梅\",\"remark\":\"13800000001\"}]"));
        assertEquals(1, inviteOnly.getGroupCount());
        assertEquals("他们还没加入创客星，发出邀请", title(inviteOnly, 0));

        // Null lists count as empty: no groups and no exception.
        assertEquals(0, new ContactAdapter(activity, null, null).getGroupCount());
    }

    @Test
    public void anInviteIsATextToTheContactsNumberNamingTheUser() {
        // The invite text names the signed-in user, which is read from the App singleton, so it
        // must be set before the row is built.
        App.getInstance().user = new Gson().fromJson("{\"id\":\"3\",\"name\":\"小明\"}", User.class);
        ContactAdapter adapter = new ContactAdapter(activity, null,
                contacts("[{\"member_name\":\"韩梅梅\",\"remark\":\"13800000001\"},{\"member_name\":\"无号码\",\"remark\":\"\"}]"));

        // With the joined list null, child (0,0) is the first contact to invite.
        View row = adapter.getChildView(0, 0, false, null, new FrameLayout(activity));
        assertEquals("韩梅梅", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        row.findViewById(R.id.btn_contact).performClick();
        // getNextStartedActivity removes the intent it returns, so each call reads the next
        // recorded start.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number comes from the contact's remark field.
        assertEquals("smsto:13800000001", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains("加入后记得关注我：小明。"));

        // This contact's remark is empty, so clicking its button starts nothing.
        adapter.getChildView(0, 1, true, null, new FrameLayout(activity)).findViewById(R.id.btn_contact).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
