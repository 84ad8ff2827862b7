/*
 * Collects a name, phone number and email address on a form and hands them back to the calling
 * screen as an activity result; nothing is sent or stored here. The phone and email fields are
 * prefilled from the user held by the App singleton, and the save button in the title bar checks
 * the fields and returns the values.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImproveUserInfo extends BaseAct {

    @ViewInject(id = R.id.name)
    EditText name;
    @ViewInject(id = R.id.phone)
    EditText phone;
    @ViewInject(id = R.id.email)
    EditText email;
    private User user;


    /**
     * The user is read when the activity object is constructed, so App's user must already be set
     * by then; initData dereferences it without a null check.
     */
    public ImproveUserInfo() {
        user = App.getInstance().user;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_improve_info);
    }

    @Override
    protected void initData() {
        email.setText(user.getEmail());
        phone.setText(user.getMobile());
        initTextTitle("完善信息");
        initLeftIv();
        // Fields are checked in the order name, phone, email. The first empty one shows its toast
        // and stops the save, so each tap shows at most one message.
        initRightTwo(0, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String userName = name.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.show(ImproveUserInfo.this, "姓名不能为空");
                    return;
                }
                String mobile = phone.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(ImproveUserInfo.this, "手机号码不能为空");
                    return;
                }
                String mail = email.getText().toString();
                if (TextUtils.isEmpty(mail)) {
                    ToastUtil.show(ImproveUserInfo.this, "邮箱地址不能为空");
                    return;
                }
                // The three extras are keyed "name", "phone" and "email", and the caller reads
                // them from the RESULT_OK intent.
                Intent in = new Intent();
                in.putExtra("name", name.getText().toString());
                in.putExtra("phone", phone.getText().toString());
                in.putExtra("email", email.getText().toString());
                setResult(RESULT_OK, in);
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {

    }
    
}
