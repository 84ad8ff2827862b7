/*
 * Confirms a published demand. The view button opens CrowdsourceAct with the project id received
 * from the previous screen, and the back-home button just closes; either choice finishes this
 * screen.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class PublishSuccessAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.viewDemand)
	TextView viewDemand;
	@ViewInject(id = R.id.backhome)
	TextView backhome;
	String id;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_publish_success);
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_crowd_publish_demand));
		// Null when the extra is missing; it is passed on unchanged.
		id=getIntent().getStringExtra("id");
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		backhome.setOnClickListener(this);
		viewDemand.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backhome:
				finish();
				break;
			case R.id.viewDemand:
				// Only the view button ignores rapid repeat taps, which stops CrowdsourceAct from
				// opening twice.
				if(AppUtil.isFastClick()){
					return;
				}
				Intent intent=new Intent(PublishSuccessAct.this,CrowdsourceAct.class);
				intent.putExtra("id",id);
				startActivity(intent);
				finish();
				break;
		}
	}
}
