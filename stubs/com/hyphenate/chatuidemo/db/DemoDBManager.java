// Stand-in for com.hyphenate.chatuidemo.db.DemoDBManager (Easemob chat demo's contact store, not served): keeps the contacts it is given.
package com.hyphenate.chatuidemo.db;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat contacts saved on this device, one per chat username, kept in memory for the life of
 * the process.
 */
public class DemoDBManager {
    private static final DemoDBManager INSTANCE = new DemoDBManager();

    private final Map<String, UserApiModel> users = new LinkedHashMap<>();

    public static DemoDBManager getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the contact, replacing any saved under the same chat username.
     */
    public synchronized void createOrUpdate(UserApiModel user) {
        users.put(user.getEaseMobUserName(), user);
    }
}
