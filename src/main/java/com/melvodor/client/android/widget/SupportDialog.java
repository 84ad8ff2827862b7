/*
 * Full-screen dialog that shows the support details of the EnterpriseShowEntity given at
 * construction: one row per support comment, a grid of supporter logos, the support count, and a
 * prompt built from the vote difference. onCreate sets up the window and binds the views, then
 * initData fills them, so the entity must be set before the dialog is shown. Only the close button
 * dismisses it.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.PeopleLogoAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.EnterpriseShowEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class SupportDialog extends Dialog implements View.OnClickListener {
    Context mContext;

    private ImageView close;
    LinearLayout content_layer;
    GridView support_people;
    TextView count;
    TextView company;
    TextView show_text;
    EnterpriseShowEntity bean;

    public SupportDialog(Context context, EnterpriseShowEntity bean) {
        super(context);
        this.mContext = context;
        this.bean = bean;
    }

    private ImageView support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        int screenWidth = App.getInstance().appData.getWidth();
        // When the cached width is zero it is refreshed from the context, which must then be an
        // Activity for the cast to succeed.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            Activity topActivity = (Activity) mContext;
            AppUtil.getScreenSize(topActivity);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // The window covers the whole screen over the translucence_9 backdrop.
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialogWindow.setBackgroundDrawableResource(R.color.translucence_9);
        close = (ImageView) findViewById(R.id.close);
        support = (ImageView) findViewById(R.id.support);
        show_text = (TextView) findViewById(R.id.show_text);
        content_layer = (LinearLayout) findViewById(R.id.content_layer);
        support_people = (GridView) findViewById(R.id.support_people);
        count = (TextView) findViewById(R.id.count);
        company = (TextView) findViewById(R.id.company);
        close.setOnClickListener(this);
        support.setOnClickListener(this);

        // Runs after every findViewById call, since initData writes into those views.
        initData();
    }

    private void initData() {
        for (int i = 0; i < bean.getSupport_comments().size(); i++) {

            // Inflated against content_layer to get its layout params but attached explicitly by
            // addView, so rows appear in comment order.
            View v = LayoutInflater.from(this.mContext).inflate(R.layout.item_comment, content_layer, false);
            content_layer.addView(v);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView content = (TextView) v.findViewById(R.id.content);
            // The member name gets a full-width colon; the content line shows the comment text.
            name.setText(bean.getSupport_comments().get(i).getMemberName() + "：");
            content.setText(bean.getSupport_comments().get(i).getComment());

        }
        support_people.setAdapter(new PeopleLogoAdapter(this.mContext, R.layout.item_people, bean.getSupport_members()));
        // Reads Support "name", with the enterprise name quoted.
        company.setText("支持\"" + bean.getName() + "\"");
        count.setText("" + bean.getSupport_count());
        // For a difference of 5 this reads: only 5 votes short of passing the one ahead, hurry and
        // give them these key 5 votes.
        show_text.setText("只差" + bean.getDifference() + "票就能超越前一名，\n赶紧给他这关键性的" + bean.getDifference() + "票。");
    }

    @Override
    public void onClick(View v) {
        // Only close dismisses; the support image also routes here but reaches the default branch.
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
