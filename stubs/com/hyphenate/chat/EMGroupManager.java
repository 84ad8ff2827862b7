// Stand-in for com.hyphenate.chat.EMGroupManager (Hyphenate/Easemob chat SDK, not served): no groups are known.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat groups. Groups come from the chat server, which is not reachable, so none are known.
 */
public class EMGroupManager {

    public void loadAllGroups() {
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>();
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        throw new HyphenateException(EMClient.SERVER_NOT_REACHABLE);
    }
}
