/*
 * Shows the demand list by placing DemandFragment in this screen's container and adds a title-bar
 * button for publishing a project. A click passes a fast-click guard first. Users who are not
 * logged in go to login, and logged-in users go through selRealApprove, which opens the
 * publish-category screen once its request succeeds.
 */
package com.melvodor.client.android.ui.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.crowdsourcing.PublishCategoryAct;
import com.melvodor.client.android.ui.mainv1.DemandFragment;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LoginAction;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class DemandListAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_from_fragment_2);
	}

	@Override
	protected void initData() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the replacement go through even if the activity's state has
		// already been saved.
		ft.replace(R.id.fl_fragment, new DemandFragment()).commitAllowingStateLoss();
		initLeftIv();
		initTextTitle(getString(R.string.find_04));

		initRightTwo(0,getResources().getString(R.string.makerstar_crowd_publish_project), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppUtil.isFastClick()) {
					if (LoginAction.isLogin(DemandListAct.this)) {

						selRealApprove();

					} else {
						startActivity(LoginAct.class);
					}
				}
			}
		});
	}

	@Override
	protected void initEvent() {
	}

	/**
     *  查询实名认证状态后进入发布项目页面
     */
    private void selRealApprove() {
        // The request carries only the user's token and is sent as GET without a progress dialog.
        AjaxParams params = HttpParamsBuilder.begin()
                .addToken()
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The stored user info is refreshed before the publish screen opens.
                LoginAction.getUserInfo(DemandListAct.this);

                resp.optString("puApprove");

                Intent in = new Intent(DemandListAct.this, PublishCategoryAct.class);
                // Type "0" is passed to PublishCategoryAct as its "type" extra.
                in.putExtra("type", "0");
                startActivity(in);

            }
        }).configMethod(CommonHttp.Method.GET).showDialog(false).sendRequest(Constant.SEL_REAL_APPROVE, params);

    }



}
