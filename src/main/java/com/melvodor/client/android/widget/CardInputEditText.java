/*
 * An EditText that keeps its text in groups of four characters separated by single spaces, as in
 * 1234 5678 9. A TextWatcher reformats the text when an edit needs it and repositions the cursor.
 * getTextWithoutSpace gives back the text with the spaces stripped.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CardInputEditText extends EditText {

    public CardInputEditText(Context ctx) {
        this(ctx, null);
    }

    public CardInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers run before this constructor body, so watcher is set here; the
        // one-argument constructor delegates here, so it is registered once.
        addTextChangedListener(watcher);
    }

    public CardInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) {
                return;
            }
            // isMiddle means the edit ended before the end of the text.
            boolean isMiddle = (start + count < s.length()) ? true : false;

            // 长度为5的倍数时添加空格
            boolean isNeedSpace = false;
            // At the end of the text, reformat only when the length reaches 5, 10, 15 and so on:
            // typing the fifth character of 12345 turns it into 1234 5.
            isNeedSpace = (!isMiddle && s.length() > 0 && s.length() % 5 == 0) ? true : false;

            // 要指定添加空格
            if (isMiddle || isNeedSpace) {
                // Rebuilds from the text with every space removed, in chunks of four, with a
                // shorter last chunk when needed.
                String textCard = s.toString().replace(" ", "");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < textCard.length(); i += 4) {
                    if (i > 0) {
                        sb.append(" ");
                    }
                    if ((i + 4) <= textCard.length()) {
                        sb.append(textCard.substring(i, i + 4));
                    } else {
                        sb.append(textCard.substring(i, textCard.length()));
                    }
                }

                // Detached while setText runs so the change made here does not call onTextChanged
                // again, and reattached at the end.
                removeTextChangedListener(watcher);
                setText(sb);

                // 光标移动重新定位
                // 中间敲打和删除的情况
                if (isMiddle && count <= 1) {
                    // 5的倍数光标时的偏移，5的倍数也是新空格的起始位
                    if (isMiddle) {
                        // count 0 is a deletion: the cursor goes to start minus before, plus one
                        // unless that sum lands on a space slot, clamped to the range 0 to the
                        // rebuilt length.
                        if (count == 0) {
                            // 删除时
                            if ((start - before + 1) % 5 == 0) {
                                setSelection((start - before) > 0 ? (start - before) : 0);
                            } else {
                                setSelection(Math.max(0, (start - before + 1) > sb.length() ? sb.length() : start - before + 1));
                            }

                        } else {
                            // 敲打时，如果新开的空格，则要补数量 空格+1
                            if ((start - before + count) % 5 == 0) {
                                // If the typed character ends on a multiple of 5, where a new
                                // space now sits, the cursor moves one further, limited to the
                                // rebuilt length.
                                setSelection((start + count - before + 1) < sb.length() ? start + count - before + 1 : sb.length());
                            } else {
                                setSelection(start + count - before);
                            }
                        }
                    }
                } else {
                    // Edits at the end, or pastes of several characters in the middle, put the
                    // cursor at the end.
                    setSelection(sb.length());
                }
                addTextChangedListener(watcher);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Example: 1234 5678 9 gives 123456789.
     */
    public String getTextWithoutSpace() {
        return super.getText().toString().replace(" ", "");
    }
}
