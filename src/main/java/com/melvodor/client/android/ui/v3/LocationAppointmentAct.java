/*
 * Shows a titled screen whose content is an AppointmentVisitFragment placed into the container
 * view; the activity adds no event handling of its own.
 */
package com.melvodor.client.android.ui.v3;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;

/**
 * @description 预约参观
 */
public class LocationAppointmentAct extends BaseAct {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_appointment);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("预约参观");
        // replace() keeps a single fragment in the container, and commitAllowingStateLoss lets the
        // commit run even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AppointmentVisitFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void initEvent() {

    }
}
