// Stand-in for com.hyphenate.chat.EMTextMessageBody (Hyphenate/Easemob chat SDK, not served): a text message's content.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
