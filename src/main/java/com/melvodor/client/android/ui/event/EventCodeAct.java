/*
 * Shows a check-in QR code for an activity, with the "sponsor" extra displayed as the name. The
 * code's payload joins a fixed prefix and the "id" extra, then adds the logged-in user's token and
 * the device IMEI, each after an "&". The bitmap is square, with each side 70% of the width held
 * in App's appData.
 */
package com.melvodor.client.android.ui.event;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.QRCodeEncoder;
import com.melvodor.client.android.util.RequestParamsUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class EventCodeAct extends BaseAct {

    private final String SERVER_HOST_IP = Constant.LONG_CONNECT;
    private final int SERVER_HOST_PORT = 8088;
    @ViewInject(id = R.id.img_erweima)
    private ImageView img_erweima;
    @ViewInject(id = R.id.name)
    TextView name;
    String imei;
    String sponsor;
    String id;

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_event_code);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("签到二维码");
        sponsor = getIntent().getStringExtra("sponsor");
        id = getIntent().getStringExtra("id");
        imei = RequestParamsUtil.getImei(EventCodeAct.this);
        name.setText(sponsor);

        // The user's token is read without a null check, so this screen needs a logged-in user in
        // App.
        String url = "ovu04" + id + "&" + App.getInstance().user.getToken() + "&" + imei;
        // For a stored width of 1080 pixels, (int)(1080 * 0.7) gives a 756 by 756 code.
        int qrcode_width = (int) (App.getInstance().appData.getWidth() * 0.7);
        Bitmap bitmap = QRCodeEncoder.encodeAsBitmap(url, qrcode_width, qrcode_width);
        img_erweima.setImageBitmap(bitmap);
    }
}
