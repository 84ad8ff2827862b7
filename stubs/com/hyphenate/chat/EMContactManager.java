// Stand-in for com.hyphenate.chat.EMContactManager (Hyphenate/Easemob chat SDK, not served): the chat server is not reachable.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

public class EMContactManager {

    public List<String> getBlackListFromServer() throws HyphenateException {
        throw new HyphenateException(EMClient.SERVER_NOT_REACHABLE);
    }
}
