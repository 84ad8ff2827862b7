// Stand-in for com.hyphenate.easeui.domain.EaseEmojiconGroupEntity (EaseUI chat UI library, not served): a named set of emojis.
package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * A group of emojis shown together in the emoji menu, with the group's icon.
 */
public class EaseEmojiconGroupEntity {
    private final int icon;
    private final List<EaseEmojicon> emojiconList;

    public EaseEmojiconGroupEntity(int icon, List<EaseEmojicon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
    }

    public List<EaseEmojicon> getEmojiconList() {
        return emojiconList;
    }
}
