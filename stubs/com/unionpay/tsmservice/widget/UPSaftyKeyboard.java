// Stand-in for com.unionpay.tsmservice.widget.UPSaftyKeyboard (UnionPay TSM safety keyboard, not served): holds its listeners and current editor.
package com.unionpay.tsmservice.widget;

/**
 * The UnionPay secure keyboard's state: its show, hide and editor-change listeners and the editor
 * it types into. Its messages are handled by UPSaftyKeyboard$1 (in src/main/java), which has no
 * anonymous class here to clash with.
 */
public class UPSaftyKeyboard {
    OnShowListener onShowListener;
    OnHideListener onHideListener;
    OnEditorChangeListener onEditorChangeListener;
    int currentEditor;

    /**
     * Runs after the keyboard has hidden. This stand-in holds no typed input or key views, so
     * there is nothing left to release.
     */
    static void access$7800(UPSaftyKeyboard keyboard) {
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorChangeListener {
        void onEditorChanged(int editor);
    }
}
