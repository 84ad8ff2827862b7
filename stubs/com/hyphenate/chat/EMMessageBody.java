// Stand-in for com.hyphenate.chat.EMMessageBody (Hyphenate/Easemob chat SDK, not served): the content of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
