/*
 * Listener that receives updated text as a single string.
 */
package com.melvodor.client.android.lambdainterface;

public interface OnTextUpdateListener
{
    public void onTextUpdate(String text);
}
