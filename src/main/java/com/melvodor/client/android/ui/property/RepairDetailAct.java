/*
 * Shows one repair work order fetched by the id passed in the intent. requestData posts that id,
 * parses the response's data into a RepairDetailsEntity, and fillData fills the description, an
 * optional voice player, the type, date and location labels, an image grid, and the handling log.
 * The log list is drawn by LogAdaper over mList, which fillData appends the entity's notes to.
 * Tapping the voice player hands a VoiceHelper to mHandler from a background thread so playback
 * starts on the main thread, and tapping an image opens a scrollable viewer at that image.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.NoteEntity;
import com.melvodor.client.android.entity.RepairDetailsEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

// 报修详情
public class RepairDetailAct extends BaseAct {

    @ViewInject(id = R.id.desc)
    TextView desc;
    @ViewInject(id = R.id.repair_imgs)
    GridView repair_imgs;
    @ViewInject(id = R.id.player)
    View player;
    @ViewInject(id = R.id.player_image)
    ImageView player_image;
    @ViewInject(id = R.id.player_time)
    TextView player_time;

    @ViewInject(id = R.id.repairtype)
    TextView repairtype;
    @ViewInject(id = R.id.repair_location)
    TextView repair_location;
    @ViewInject(id = R.id.repair_time)
    TextView repair_time;

    @ViewInject(id = R.id.repair_log)
    ListView repair_log;
    /**
     * Draws mList; fillData adds the returned notes and then notifies it.
     */
    LogAdaper adaper;

    /**
     * Work order id from the intent's "id" extra, sent as the only request parameter.
     */
    String id;
    List<NoteEntity> mList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_repair_detail);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("详情");
        id = getIntent().getStringExtra("id");
        adaper = new LogAdaper(this, R.layout.item_log, mList);
        repair_log.setAdapter(adaper);
        repair_log.setFocusable(false);
        requestData();
    }

    @Override
    protected void initEvent() {

    }

    void requestData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject responseJson, Bundle extraData) {
                // A null entity, as when data is missing, leaves the screen unfilled.
                RepairDetailsEntity detailsEntity = new Gson().fromJson(responseJson.optString("data"), RepairDetailsEntity.class);
                if (detailsEntity != null) {
                    fillData(detailsEntity);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.WORK_ORDER_DETAIL, params);

    }

    void fillData(RepairDetailsEntity detailsEntity) {
        desc.setText(detailsEntity.getDescribe());

        // The player is shown only when a voice path exists; the entity is stored as the view's
        // tag so the click listener reads it back from the clicked view.
        if (!StringUtil.isEmpty(detailsEntity.getVoice_path())) {
            player.setVisibility(View.VISIBLE);
            player_time.setText("" + detailsEntity.getVoice_time());
            player.setVisibility(View.VISIBLE);
            player.setTag(detailsEntity);
            player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final RepairDetailsEntity repair = (RepairDetailsEntity) view.getTag();
                    if (!AppUtil.isFastClick()) {
                        // The worker thread only builds and sends the message; SoundPlayer is
                        // driven in mHandler, which was created on the main thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Message msg = mHandler.obtainMessage(1);
                                msg.obj = new FeedAdapter.VoiceHelper(repair.getVoice_path(), player_image);
                                msg.sendToTarget();
                            }
                        }).start();

                    }
                }
            });

        } else {
            player.setVisibility(View.GONE);
        }

        repairtype.setText("报修类型：" + detailsEntity.getItem_name());
        repair_time.setText("报修日期：" + detailsEntity.getCreate_date());
        repair_location.setText("报修站点：" + detailsEntity.getLocation_name());

        // Images arrive as one comma-separated string and each part gets Config.IMG_URL_PRE
        // prefixed, so "a.jpg,b.jpg" gives two URLs; the length check catches strings such as ","
        // that split into no parts.
        if(StringUtil.isNotEmpty(detailsEntity.getImgs())){
            String[] mImgs = detailsEntity.getImgs().split(",");

            if (mImgs.length > 0) {
                repair_imgs.setVisibility(View.VISIBLE);
                List<String> mList = new ArrayList<>();
                for (int i = 0; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                }
                FeedImageGridAdapter adapter = new FeedImageGridAdapter(this, R.layout.image_grid_item, mList, true, 3);

                repair_imgs.setAdapter(adapter);
                repair_imgs.setTag(detailsEntity);
                repair_imgs.setOnItemClickListener(imgItemClick);
            } else {
                repair_imgs.setVisibility(View.GONE);
            }
        }else {
            repair_imgs.setVisibility(View.GONE);
        }

        // Notes are appended to mList, not swapped in, so the log keeps whatever was already in
        // the list.
        if (!detailsEntity.getNote_list().isEmpty()) {
            mList.addAll(detailsEntity.getNote_list());
        }

        adaper.notifyDataSetChanged();
    }

    // 处理日志
    class LogAdaper extends CommonAdapter<NoteEntity> {

        public LogAdaper(Context context, int layoutId, List<NoteEntity> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Binds one log row: time and title always, the remarks toggle and description layer only
         * when the note has a description. Row 0 gets the first-step circle icon and no upper
         * connecting line, so the timeline starts at the top row.
         */
        @Override
        public void convert(ViewHolder holder, NoteEntity t) {
            holder.setText(R.id.photo_time, t.getCreate_date());
            holder.setText(R.id.item_step, t.getTitle());

            View remarks = holder.getView(R.id.remarks);
            final View des_layer = holder.getView(R.id.des_layer);
            TextView des = (TextView) holder.getView(R.id.description);
            View line_top = holder.getView(R.id.line_top);

            if (StringUtil.isEmpty(t.getDescribe())) {
                remarks.setVisibility(View.GONE);
                des_layer.setVisibility(View.GONE);
            } else {
                remarks.setVisibility(View.VISIBLE);
                des_layer.setVisibility(View.VISIBLE);
                des.setText(t.getDescribe());
            }

            ImageView line_icon = (ImageView) holder.getView(R.id.line_icon);
            final ImageView img = (ImageView) holder.getView(R.id.img);

            if (holder.getPosition() == 0) {
                line_icon.setImageResource(R.drawable.maker_details_ico_listcircle);
                line_top.setVisibility(View.GONE);
            } else {
                line_icon.setImageResource(R.drawable.maker_details_ico_listcircle2);
                line_top.setVisibility(View.VISIBLE);
            }

            remarks.setTag(holder);
            // Tapping remarks toggles the description layer for this row and swaps the arrow icon
            // to match.
            remarks.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (des_layer.getVisibility() == View.VISIBLE) {
                        des_layer.setVisibility(View.GONE);
                        img.setImageResource(R.drawable.ico_choose_sel2);
                    } else {
                        des_layer.setVisibility(View.VISIBLE);
                        img.setImageResource(R.drawable.ico_choose);
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the URL array from the grid's tagged entity the same way fillData built the grid,
     * so the clicked position indexes the same image in the viewer.
     */
    private AdapterView.OnItemClickListener imgItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

            if (!AppUtil.isFastClick()) {
                RepairDetailsEntity f = (RepairDetailsEntity) parent.getTag();

                String[] mImgs = f.getImgs().split(",");
                List<String> mList = new ArrayList<>();

                for (int i = 0; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                }
                String[] newlist = new String[mList.size()];
                for (int i = 0; i < mList.size(); i++) {
                    newlist[i] = mList.get(i);
                }

                new ImageScrollDialog(RepairDetailAct.this, newlist, position).show();
            }

        }
    };

    /**
     * Message 1 plays the voice at Config.IMG_URL_PRE plus its path through the shared
     * SoundPlayer, handing it the row's image view for playback display.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FeedAdapter.VoiceHelper voiceHelper = (FeedAdapter.VoiceHelper) msg.obj;
                    if (voiceHelper != null) {
                        SoundPlayer mplayer = SoundPlayer.getInstance();
                        mplayer.setSoundImage(voiceHelper.getImage());
                        String s = Config.IMG_URL_PRE + voiceHelper.getPath();
                        mplayer.playerSound(s);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
