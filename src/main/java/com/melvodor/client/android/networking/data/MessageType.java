/*
 * Enum that maps message categories to integer codes through a final rawValue: system is 1 and
 * account is 2.
 */
package com.melvodor.client.android.networking.data;

public enum MessageType {
    SYSTEM(1),
    ACCOUNT(2),
    ;
    public final int rawValue;
    MessageType(int rawValue){
        this.rawValue = rawValue;
    }
}
