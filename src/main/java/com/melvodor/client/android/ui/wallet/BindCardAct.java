/*
 * First step of card binding: the user types a card number, and the next button becomes active
 * once the field holds at least 16 characters. Tapping next strips spaces, looks the number up
 * with BankHelper, and requires the found card_length to equal the digit count before opening
 * BindCard2Act with the number. Leaving with text in the field asks for confirmation first, and a
 * BindCardEvent delivered to onEvent closes the screen.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.BankInfo;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.BankHelper;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CardInputEditText;
import com.melvodor.client.android.widget.ConfirmDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class BindCardAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_next)
    private Button btn_next;
    @ViewInject(id = R.id.btn_clear)
    private ImageView btn_clear;
    @ViewInject(id = R.id.et_card)
    private CardInputEditText et_card;

    private BankHelper bankHelper;
    private BankInfo bankInfo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_card);
    }

    @Override
    protected void initData() {
        // The top-left icon goes through onBackPressed so it shares the leave-confirmation logic
        // with the hardware back key.
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle("绑定银行卡");
        bankHelper = new BankHelper(this);
    }

    @Override
    protected void initEvent() {
        btn_clear.setOnClickListener(this);
        // The click listener set here remains until the first text change, after which
        // onTextChanged controls it.
        btn_next.setOnClickListener(this);

        et_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    btn_clear.setVisibility(View.VISIBLE);
                    // The 16-character threshold counts the raw field text, spaces included, while
                    // onClick removes spaces before validating.
                    if (s.length() >= 16) {
                        btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_disable));
                        btn_next.setOnClickListener(BindCardAct.this);
                    } else {
                        btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                        btn_next.setOnClickListener(null);
                    }
                } else {
                    btn_clear.setVisibility(View.INVISIBLE);
                    btn_next.setOnClickListener(null);
                    btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Spaces are removed before lookup, so a field showing "6222 0000 0000 0000"
                // checks the 16-digit "6222000000000000".
                String card_no = et_card.getText().toString().trim().replace(" ", "");
                bankInfo = bankHelper.getBankInfo(card_no);
                if (bankInfo == null) {
                    ToastUtil.show(this, "请输入正确的卡号");
                    return;
                }
                try {
                    // The lookup's card_length must equal the digit count; for example,
                    // card_length "19" against 16 digits shows the error toast.
                    if (Integer.parseInt(bankInfo.getCard_length()) == card_no.length()) {
                        Intent it = new Intent(BindCardAct.this, BindCard2Act.class);
                        it.putExtra("card_no", card_no);
                        startActivity(it);
                    } else {
                        ToastUtil.show(this, "请输入正确的卡号");
                    }
                } catch (Exception e) {
                    ToastUtil.show(this, "请输入正确的卡号");
                }
                break;
            case R.id.btn_clear:
                // Emptying the field fires onTextChanged, which hides this button and detaches the
                // next button's listener.
                et_card.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed so unfinished input triggers the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Any non-blank input counts as unfinished; the dialog's OK ("取消绑定") finishes, while its
        // cancel ("继续绑定") keeps the user here.
        if (StringUtil.isNotEmpty(et_card.getText().toString().trim())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(BindCardAct.this, new ConfirmDialog.OnConfirmEvent() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
            confirmDialog.show();
            confirmDialog.setContentText("当前操作未完成，您确定离开？");
            confirmDialog.setCancelText("继续绑定");
            confirmDialog.setOkText("取消绑定");
        } else {
            // With nothing entered, the soft keyboard is hidden before the screen closes.
            ViewHelper.hideSoftInputFromWindow(BindCardAct.this);
            finish();
        }
    }

    /**
     * Closes this first step when a BindCardEvent is delivered, such as the one BindCard2Act posts
     * after a successful save.
     */
    public void onEvent(EventNotify.BindCardEvent bindCardEvent) {
        finish();
    }
}
