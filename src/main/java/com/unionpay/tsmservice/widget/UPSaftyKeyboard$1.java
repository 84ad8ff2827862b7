/*
 * Dispatches Handler messages for the enclosing UPSaftyKeyboard to its show, hide and
 * editor-change listeners, skipping any listener that is null. Case 2 also writes the keyboard's
 * currentEditor field before notifying.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

final class UPSaftyKeyboard$1 implements Handler.Callback
{
	final UPSaftyKeyboard keyboard;

    UPSaftyKeyboard$1(final UPSaftyKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    // what: 0 = shown, 1 = hidden, 2 = editor changed (arg1 holds the editor)
    @Override
    public final boolean handleMessage(final Message msg) {
        boolean b = true;
        switch (msg.what) {
            default: {
                // Returning false for unknown codes lets the Handler fall back to its own
                // handleMessage.
                b = false;
                break;
            }
            case 0: {
                if (this.keyboard.onShowListener != null) {
                    this.keyboard.onShowListener.onShow();
                }
                break;
            }
            case 1: {
                if (this.keyboard.onHideListener != null) {
                    this.keyboard.onHideListener.onHide();
                }
                // Runs after the hide listener, whether or not one is set.
                UPSaftyKeyboard.access$7800(this.keyboard);
                break;
            }
            case 2: {
                // With no listener set, currentEditor is not updated, so the editor change is
                // dropped entirely.
                if (this.keyboard.onEditorChangeListener == null) {
                    break;
                }
                this.keyboard.currentEditor = msg.arg1;
                this.keyboard.onEditorChangeListener.onEditorChanged(this.keyboard.currentEditor);
                break;
            }
        }
        return b;
    }
}
