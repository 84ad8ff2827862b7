/*
 * Shows the meeting reservation result. Its toDetail button opens MeetingDetailReserveAct with the
 * "id" extra this screen received and closes this one.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.ui.user.MeetingDetailReserveAct;

import net.tsz.afinal.annotation.view.ViewInject;

public class SubmitResultAct extends BaseAct implements View.OnClickListener{

    @ViewInject(id = R.id.toDetail)
    Button toDetail;
    String id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_submit_result);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_meeting_reserve_result));
        // The id is read once here; the button handler later passes it on unchanged.
        id=getIntent().getStringExtra("id");
    }

    @Override
    protected void initEvent() {
        toDetail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.toDetail:
                Intent in=new Intent(this,MeetingDetailReserveAct.class);
                in.putExtra("id",id);
                startActivity(in);
                // Finishing here means going back from the detail screen skips this result page.
                finish();
                break;
        }
    }
}
