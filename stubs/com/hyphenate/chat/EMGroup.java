// Stand-in for com.hyphenate.chat.EMGroup (Hyphenate/Easemob chat SDK, not served): a group and its member names.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final List<String> members = new ArrayList<>();

    /**
     * The chat usernames of the group's members.
     */
    public List<String> getMembers() {
        return members;
    }
}
