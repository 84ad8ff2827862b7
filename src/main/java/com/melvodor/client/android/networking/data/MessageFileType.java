/*
 * Enum that maps message content kinds to integer codes through rawValue: text is 1 and image is
 * 2.
 */
package com.melvodor.client.android.networking.data;

public enum MessageFileType {
    TEXT(1),
    IMAGE(2),
    ;

    public int rawValue;
    MessageFileType(int rawValue){
        this.rawValue = rawValue;
    }
}
