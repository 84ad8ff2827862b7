/*
 * Lets the user choose between a personal invoice, a company invoice or none, and returns that
 * choice to the caller. The incoming "type" extra preselects one of three mutually exclusive check
 * images: 1 for personal, 2 for company, anything else for none. The "data" extra seeds both the
 * personal and company entities. Tapping a name row opens the matching detail screen with request
 * code 100, and its result immediately becomes this screen's result. The OK button returns the
 * entity of whichever box is selected, or a plain RESULT_OK when neither is.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.BillInvoice;
import com.melvodor.client.android.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class InvoiceApplicationAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.checkBox)
    ImageView checkBox;
    @ViewInject(id = R.id.checkBox_no)
    ImageView checkBox_no;
    @ViewInject(id = R.id.checkBox_en)
    ImageView checkBox_en;
    @ViewInject(id = R.id.personName)
    TextView personName;
    @ViewInject(id = R.id.enprisename)
    TextView enprisename;
    @ViewInject(id = R.id.personal)
    ImageView personal;
    @ViewInject(id = R.id.enterprise)
    ImageView enterprise;
    @ViewInject(id = R.id.ok)
    Button ok;
    /**
     * Both fields hold the same BillInvoice from the "data" extra until a detail screen returns a
     * replacement.
     */
    BillInvoice personalInfoEntity;
    BillInvoice enterriseInfoEntity;
    /**
     * 1 selects personal and 2 selects company; any other value, including the default 0, selects
     * no invoice.
     */
    int type;
    BillInvoice bean;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_invoice_application);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.invication_apply));
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            checkBox.setSelected(true);
            checkBox_en.setSelected(false);
            checkBox_no.setSelected(false);
        } else if (type == 2) {
            checkBox_en.setSelected(true);
            checkBox.setSelected(false);
            checkBox_no.setSelected(false);
        } else {
            checkBox_no.setSelected(true);
            checkBox_en.setSelected(false);
            checkBox.setSelected(false);
        }
        bean = (BillInvoice) getIntent().getSerializableExtra("data");
        personalInfoEntity = bean;
        enterriseInfoEntity = bean;
        if (bean != null) {
            enprisename.setText(bean.getCompany_name());
            personName.setText(bean.getPerson_name());
        }
    }

    @Override
    protected void initEvent() {
        personal.setOnClickListener(this);
        enterprise.setOnClickListener(this);
        ok.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        checkBox_en.setOnClickListener(this);
        personName.setOnClickListener(this);
        enprisename.setOnClickListener(this);
        checkBox_no.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both the icon and the name text open each detail screen. Both detail screens share
        // request code 100, and onActivityResult tells them apart by which extra is present.
        switch (v.getId()) {
            case R.id.personal:
            case R.id.personName:
                Intent intent1 = new Intent(InvoiceApplicationAct.this, PersonInvoiceAct.class);//跳到个人发票界面
                intent1.putExtra("person_data", personalInfoEntity);
                startActivityForResult(intent1, 100);

                break;
            case R.id.enprisename:
            case R.id.enterprise:
                Intent intent = new Intent(InvoiceApplicationAct.this, EnterpriseInfoAct.class);//跳到企业发票界面
                intent.putExtra("en_data", enterriseInfoEntity);
                startActivityForResult(intent, 100);
                break;
            case R.id.ok:
                // Personal is checked first, then company. initData selects exactly one box and
                // each click handler clears the others, so at most one branch can apply.
                if (checkBox.isSelected()) {//个人发票
                    if (personalInfoEntity != null) {
                        Intent in = new Intent();
                        in.putExtra("person_data", personalInfoEntity);
                        setResult(RESULT_OK, in);
                        finish();
                    } else {
                        ToastUtil.show(this, R.string.contarct_agrre);
                    }
                } else if (checkBox_en.isSelected()) {//企业发票
                    if (enterriseInfoEntity != null) {
                        Intent in = new Intent();
                        in.putExtra("en_data", enterriseInfoEntity);
                        setResult(RESULT_OK, in);
                        finish();
                    } else {
                        ToastUtil.show(this, R.string.invication_info);
                    }
                } else {
                    // When neither box is selected, the screen returns RESULT_OK with no data, the
                    // same as tapping the no-invoice box.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.checkBox:
                // Toggling lets the user deselect, which leaves no box selected and makes OK
                // return no invoice.
                checkBox.setSelected(!checkBox.isSelected());
                checkBox_en.setSelected(false);
                checkBox_no.setSelected(false);
                break;
            case R.id.checkBox_en:
                checkBox_en.setSelected(!checkBox_en.isSelected());
                checkBox.setSelected(false);
                checkBox_no.setSelected(false);
                break;
            case R.id.checkBox_no:
                // Choosing no invoice does not just mark the box: it ends the screen at once with
                // RESULT_OK and no extras.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A returned entity updates its name label, and then the screen finishes. The detail
            // screen's intent is forwarded unchanged as this screen's result, so the caller reads
            // "en_data" or "person_data" directly.
            if (requestCode == 100 && data != null) {//返回填写信息界面
                BillInvoice tmp = (BillInvoice) data.getSerializableExtra("en_data");//企业发票信息
                if (tmp != null) {
                    enterriseInfoEntity = tmp;
                    enprisename.setText(enterriseInfoEntity.getCompany_name());
                    setResult(RESULT_OK, data);
                    finish();
                }
                BillInvoice tmp0 = (BillInvoice) data.getSerializableExtra("person_data");//个人发票信息
                if (tmp0 != null) {
                    personalInfoEntity = tmp0;
                    personName.setText(personalInfoEntity.getPerson_name());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

}
