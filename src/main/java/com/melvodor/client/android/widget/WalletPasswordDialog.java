/*
 * A centered payment-password dialog that shows an amount and opens the keyboard on a masked
 * PasswordView. When the view reports a complete entry, the dialog closes and passes the password
 * to OnPasswordEvent.onDone. The close button only dismisses, and the forget button dismisses and
 * calls onForget. Views are found in onCreate, so setMoney and setFocus must be called after the
 * dialog has been created.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

/**
 * 钱包输入支付密码窗口
 */
public class WalletPasswordDialog extends Dialog implements View.OnClickListener {

    private TextView wallet_money;
    private ImageView btn_close;
    private PasswordView password_view;
    private TextView btn_forget;

    private OnPasswordEvent mListener;
    private Context mContext;

    public WalletPasswordDialog(Context context, OnPasswordEvent listener) {
        super(context);
        this.mListener = listener;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wallet_password);
        Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        // A width of 0 means the screen has not been measured yet, so it is measured through the
        // context, which must then be an Activity; the dialog takes 90% of that width.
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        window.setLayout((int) (screenWidth * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);

        btn_close = (ImageView) findViewById(R.id.btn_close);
        wallet_money = (TextView) findViewById(R.id.wallet_money);
        password_view = (PasswordView) findViewById(R.id.password_view);
        btn_forget = (TextView) findViewById(R.id.btn_forget);

        // Focus and the soft keyboard go to the first digit field, number_1, so typing can start
        // at once; the view is then set to mask digits and cleared of earlier input.
        password_view.setFocusable(true);
        password_view.requestFocus();
        EditText ed = (EditText) password_view.findViewById(R.id.number_1);
        ViewHelper.showSoftView(ed);
        password_view.setHidePassword(true);
        password_view.cleanEdit();

        password_view.setListener(new PasswordView.PasswordListener() {
            @Override
            public void onInputComplete(String passWord) {
                dismiss();
                mListener.onDone(passWord);
            }
        });
        btn_close.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
    }

    public void setMoney(String money) {
        if (StringUtil.isNotEmpty(money)) {
            // Shows the formatted price followed by the unit string; null or empty money leaves
            // the old text.
            wallet_money.setText(ViewHelper.getShowPrice(money) + mContext.getResources().getString(R.string.unit));
        }
    }

    /**
     * Moves focus back to the password view and clears what was typed.
     */
    public void setFocus() {
        password_view.requestFocus();
        password_view.findFocus();
        password_view.cleanEdit();
    }

    @Override
    public void onClick(View v) {
        // Forget dismisses and then calls mListener without a null check; close only dismisses.
        switch (v.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_forget:
                dismiss();
                mListener.onForget();
                break;
            default:
                break;
        }
    }

    public interface OnPasswordEvent {

        void onDone(String passWord);

        void onForget();

    }

}
