/*
 * Binds each education option to a list row through the shared CommonAdapter: the option's text
 * goes into the name view, and its selection flag decides whether the marker image is visible.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.entrepreneurship.EducationTypeAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class EducationAdapter extends CommonAdapter<EducationTypeAct.Education> {

    public EducationAdapter(Context context, int layoutId, List<EducationTypeAct.Education> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void convert(ViewHolder holder, EducationTypeAct.Education t) {
        holder.setText(R.id.education_name, t.getText());
        ImageView education_btn = (ImageView) holder.getView(R.id.education_btn);
        // INVISIBLE keeps the marker's space reserved, so the row layout does not shift when the
        // selection changes.
        education_btn.setVisibility(t.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }
}
