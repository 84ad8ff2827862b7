/*
 * Builds a modal dialog entirely in its constructor by inflating the shared progress layout with
 * the CustomDialog style and showing a fixed label.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.CustomDialog);

        View inflate = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_progress_dialog, null);

        TextView txt = ((TextView) inflate
                .findViewById(R.id.progress_dialog_text));
        
        // The label text is fixed here, and the class offers no way to change it.
        txt.setText("等待上传");
        txt.setVisibility(View.VISIBLE);

        setContentView(inflate);
    }
}
