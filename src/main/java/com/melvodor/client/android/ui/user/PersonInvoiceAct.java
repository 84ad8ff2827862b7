/*
 * Collects the name, phone number and ID number for a personal invoice and hands them back to the
 * caller as a BillInvoice under the "person_data" extra. A caller may pass an existing BillInvoice
 * under the same key to prefill the three fields. The complete button is added only when no "type"
 * extra is given; it checks the fields, copies them into the entity and returns it. The back
 * button returns the entity as it was received, without the typed text.
 */
package com.melvodor.client.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.entity.BillInvoice;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class PersonInvoiceAct extends BaseAct {
    @ViewInject(id = R.id.person_id)
    EditText person_id;
    @ViewInject(id = R.id.person_mobile)
    EditText person_mobile;
    @ViewInject(id = R.id.person_name)
    EditText person_name;
    /**
     * Null or empty means the title bar gets the complete button; any other value leaves the back
     * button as the only way out.
     */
    String type;
    /**
     * The invoice passed in under "person_data", later filled in by the complete button; null when
     * the caller passed none and complete was never tapped.
     */
    BillInvoice entity;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_person_invoice);

    }

    @Override
    protected void initData() {
        initTextTitle(getResources().getString(R.string.makerstar_tab4_member_resource_invoice_personal_info));
        initLeftIv(R.drawable.btn_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set even on back, so the caller can receive a null entity or one
                // without the edits typed here.
                Intent in = new Intent();
                in.putExtra("person_data", entity);
                setResult(Activity.RESULT_OK, in);
                finish();
            }
        });
        type = getIntent().getStringExtra("type");
        if (StringUtil.isEmpty(type)) {
            initRightTwo(0, getResources().getString(R.string.complete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = person_name.getText().toString();
                    String mobile = person_mobile.getText().toString();
                    String id = person_id.getText().toString();

                    // Checked in the order name, mobile, ID; the first empty one shows its own
                    // toast and returns, so nothing is sent back and the screen stays open.
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.show(PersonInvoiceAct.this, R.string.makerstar_tab4_member_resource_invoice_personal_name_no);
                        return;
                    }
                    if (StringUtil.isEmpty(mobile)) {
                        ToastUtil.show(PersonInvoiceAct.this, R.string.makerstar_tab4_member_resource_invoice_personal_phone_no);
                        return;
                    }
                    if (StringUtil.isEmpty(id)) {
                        ToastUtil.show(PersonInvoiceAct.this, R.string.makerstar_tab4_member_resource_invoice_personal_id_no);
                        return;
                    }

                    // Created only when the caller passed no invoice, so a passed-in entity keeps
                    // its other fields and only these three are overwritten.
                    if (entity == null) {
                        entity = new BillInvoice();
                    }
                    entity.setPerson_card_id(id);
                    entity.setPerson_tel(mobile);
                    entity.setPerson_name(name);

                    Intent in = new Intent();
                    in.putExtra("person_data", entity);
                    setResult(Activity.RESULT_OK, in);
                    finish();
                }
            });
        }
        // Assigned after the complete listener is installed, which is fine because the listener
        // reads the field only when tapped.
        entity = (BillInvoice) getIntent().getSerializableExtra("person_data");
        if (entity != null) {
            person_id.setText(entity.getPerson_card_id());
            person_mobile.setText(entity.getPerson_tel());
            person_name.setText(entity.getPerson_name());
        }
    }

    @Override
    protected void initEvent() {

    }
}
