// Stand-in for com.hyphenate.chat.EMMessage (Hyphenate/Easemob chat SDK, not served): a message's id, body and string attributes.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

/**
 * One chat message: its id, its body and its extra string attributes.
 */
public class EMMessage {
    private final String msgId;
    private final EMMessageBody body;
    private final Map<String, String> attributes = new HashMap<>();

    public EMMessage(String msgId, EMMessageBody body) {
        this.msgId = msgId;
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /**
     * The attribute's value; throws when the message has no such attribute.
     */
    public String getStringAttribute(String name) throws HyphenateException {
        String value = attributes.get(name);
        if (value == null) {
            throw new HyphenateException("no attribute " + name);
        }
        return value;
    }

    /**
     * The attribute's value, or defaultValue when the message has no such attribute.
     */
    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }
}
