// Stand-in for com.parkingwang.keyboard.PopupKeyboard (vehicle plate keyboard library, not served): a plate keyboard in a popup at the bottom of the screen.
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.parkingwang.keyboard.view.InputView;

/**
 * A plate keyboard that pops up at the bottom of the activity when its InputView is tapped. The
 * keys change with the input: provinces for the first character, then digits and letters.
 */
public class PopupKeyboard {
    private static final int KEYS_PER_ROW = 10;

    private final Context context;
    private final KeyboardEngine engine = new KeyboardEngine();
    private final KeyboardInputController controller = new KeyboardInputController();
    private final LinearLayout keyboardView;
    private PopupWindow popup;
    private InputView inputView;

    public PopupKeyboard(Context context) {
        this.context = context;
        keyboardView = new LinearLayout(context);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(Color.LTGRAY);
        controller.addOnInputChangedListener(new OnInputChangedListener() {
            @Override
            public void onChanged(String number, boolean isCompleted) {
                buildKeys();
            }

            @Override
            public void onCompleted(String number, boolean isAutoCompleted) {
            }
        });
    }

    /**
     * Types into inputView; tapping it shows the keyboard over activity.
     */
    public void attach(InputView inputView, final Activity activity) {
        this.inputView = inputView;
        controller.attach(inputView);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(activity);
            }
        });
    }

    public KeyboardEngine getKeyboardEngine() {
        return engine;
    }

    public KeyboardInputController getController() {
        return controller;
    }

    public void dismiss(Activity activity) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void show(Activity activity) {
        buildKeys();
        if (popup == null) {
            popup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!popup.isShowing()) {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void buildKeys() {
        if (inputView == null) {
            return;
        }
        keyboardView.removeAllViews();
        String keys = engine.keysFor(inputView.getNumber());
        LinearLayout row = null;
        for (int i = 0; i < keys.length(); i++) {
            if (i % KEYS_PER_ROW == 0) {
                row = addRow();
            }
            final String key = keys.substring(i, i + 1);
            addKey(row, key, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onCharacter(key);
                }
            });
        }
        row = addRow();
        addKey(row, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onDelete();
            }
        });
        if (!engine.isOKKeyHidden()) {
            addKey(row, "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.onOK();
                }
            });
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboardView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addKey(LinearLayout row, String label, View.OnClickListener listener) {
        Button key = new Button(context);
        key.setText(label);
        key.setOnClickListener(listener);
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
