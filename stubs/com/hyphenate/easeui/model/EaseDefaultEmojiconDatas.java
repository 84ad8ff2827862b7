// Stand-in for com.hyphenate.easeui.model.EaseDefaultEmojiconDatas (EaseUI chat UI library, not served): a default set of Unicode emojis.
package com.hyphenate.easeui.model;

import com.hyphenate.easeui.domain.EaseEmojicon;

/**
 * The default emoji set. Its emojis are Unicode characters, so their text shows as the emoji
 * itself wherever it is drawn.
 */
public class EaseDefaultEmojiconDatas {
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
            "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE20", "\uD83D\uDE31",
            "\uD83D\uDE34", "\uD83D\uDE37", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u2764\uFE0F"
    };

    public static EaseEmojicon[] getData() {
        EaseEmojicon[] data = new EaseEmojicon[EMOJIS.length];
        for (int i = 0; i < EMOJIS.length; i++) {
            data[i] = new EaseEmojicon(EMOJIS[i], EaseEmojicon.Type.NORMAL);
        }
        return data;
    }
}
