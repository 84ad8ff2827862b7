// Stand-in for com.hyphenate.easeui.domain.EaseEmojicon (EaseUI chat UI library, not served): one emoji and its text.
package com.hyphenate.easeui.domain;

/**
 * An emoji: the text it puts into a message, and whether it is a normal emoji or a big
 * expression.
 */
public class EaseEmojicon {
    private final String emojiText;
    private final Type type;

    public EaseEmojicon(String emojiText, Type type) {
        this.emojiText = emojiText;
        this.type = type;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        NORMAL,
        BIG_EXPRESSION
    }
}
