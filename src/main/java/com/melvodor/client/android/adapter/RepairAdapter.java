/*
 * Shows repair requests as list rows. getView inflates repair_item once per recycled view and
 * caches its children in a ViewHolder, and convert fills them from the Repair at that position.
 * The status code picks the row's status image, time label and evaluation button. A
 * comma-separated image list becomes a thumbnail grid, and tapping a thumbnail opens an
 * ImageScrollDialog. convert stores the Repair as the grid's tag and the shared imgItemClick reads
 * it back, so the tag must be set before a tap is handled. mHandler plays a voice clip through
 * SoundPlayer when it receives message 1.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.property.RepairHistoryAct.Repair;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

public class RepairAdapter extends ArrayAdapter<Repair> {
    private Context mContext;
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater mInflater;

    public RepairAdapter(Context context, int textViewResourceId, List<Repair> objects) {
        super(context, textViewResourceId, objects);

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    private static class ViewHolder {
        private TextView item_name;
        private ImageView item_status_img;
        private TextView create_date;
        private TextView repair_time;
        private TextView create_address;
        private TextView item_describe;
        private GridView repair_imgs;
        private ImageView evaluate_img;
    }


    /**
     * The row is inflated against parent with attachToRoot false. It gets the list's layout params
     * without being attached, because the AdapterView adds it itself.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.repair_item, parent, false);

            holder = new ViewHolder();
            holder.item_name = (TextView)convertView.findViewById(R.id.item_name);
            holder.item_status_img = (ImageView)convertView.findViewById(R.id.item_status_img);
            holder.create_date = (TextView)convertView.findViewById(R.id.create_date);
            holder.repair_time = (TextView)convertView.findViewById(R.id.repair_time);
            holder.create_address = (TextView)convertView.findViewById(R.id.create_address);
            holder.item_describe = (TextView)convertView.findViewById(R.id.item_describe);
            holder.repair_imgs = (GridView)convertView.findViewById(R.id.repair_imgs);
            holder.evaluate_img = (ImageView)convertView.findViewById(R.id.evaluate_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        Repair data = getItem(position);

        convert(holder, data);

        return convertView;
    }

    /**
     * One listener is shared by every row's grid. It reads the Repair from the grid's tag rather
     * than a captured variable, so a reused row always opens its current images.
     */
    private AdapterView.OnItemClickListener imgItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtil.isFastClick()) {
                Repair repair = (Repair)parent.getTag();
                String imgs = repair.getImgs();
                // Each name gets the image prefix, and the dialog opens at the tapped index. With
                // imgs "a.jpg,b.jpg", tapping the second cell opens a two-image dialog at index 1.
                String[] mImgs = imgs.split(",");
                List<String> mList = new ArrayList<String>();
                for (int i = 0 ; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                }
                String[] newlist = new String[mList.size()];
                for (int i = 0; i < mList.size(); i++) {
                    newlist[i] = mList.get(i);
                }
                ImageScrollDialog mScrollDialog = new ImageScrollDialog(mContext, newlist, position);
                mScrollDialog.show();
            }
        }
    };

    public void convert(ViewHolder holder, Repair repair) {
        holder.item_name.setText(repair.getItem_name());

        // Codes 1, 2 and 3 each pick their own status image and take their time line from a
        // different timestamp: creation, handling or finish. Only code 3 shows the evaluation
        // image: btn_to_comment when is_evaluate is "0" and btn_has_comment when it is "1".
        switch (repair.getStatus()) {
            case 1://报修中
                holder.item_status_img.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.order_status_1));
                holder.repair_time.setText(
                        mContext.getResources().getString(R.string.makerstar_repair_reporting_time)
                                + ViewHelper.getDisplayTime6(repair.getCreate_date()));
                holder.evaluate_img.setVisibility(View.GONE);
                break;
            case 2://处理中
                holder.item_status_img.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.order_status_2));
                holder.repair_time.setText(
                        mContext.getResources().getString(R.string.makerstar_repair_dealing_time)
                                + ViewHelper.getDisplayTime6(repair.getHandle_time()));
                holder.evaluate_img.setVisibility(View.GONE);
                break;
            case 3://已完成
                holder.item_status_img.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.order_status_3));
                holder.repair_time.setText(
                        mContext.getResources().getString(R.string.makerstar_repair_completing_time)
                                + ViewHelper.getDisplayTime6(repair.getFinish_time()));
                holder.evaluate_img.setVisibility(View.VISIBLE);
                if (TextUtils.equals(repair.getIs_evaluate(), "0")) {
                    holder.evaluate_img.setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.btn_to_comment));
                } else if (TextUtils.equals(repair.getIs_evaluate(), "1")) {
                    holder.evaluate_img.setImageDrawable(
                            mContext.getResources().getDrawable(R.drawable.btn_has_comment));
                }
                break;
        }
        // The submit time always comes from create_date, whatever the status.
        holder.create_date.setText(mContext.getResources().getString(R.string.makerstar_repair_submit_time)
                + ViewHelper.getDisplayTime6(repair.getCreate_date()));
        holder.create_address.setText(repair.getLocation_name());
        holder.item_describe.setText(repair.getDescribe());

        // String.split drops trailing empty strings, so a value made only of commas, such as ",",
        // splits into an empty array and the length check hides the grid.
        if (StringUtil.isNotEmpty(repair.getImgs())) {
            String[] mImgs = repair.getImgs().split(",");
            if (mImgs.length > 0) {
                holder.repair_imgs.setVisibility(View.VISIBLE);

                List<String> mList = new ArrayList<String>();
                for (int i = 0 ; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                }
                FeedImageGridAdapter adapter =
                        new FeedImageGridAdapter(mContext,
                                R.layout.image_grid_item,
                                mList, true, 3, true, true);
                holder.repair_imgs.setAdapter(adapter);
                holder.repair_imgs.setTag(repair);
                holder.repair_imgs.setOnItemClickListener(imgItemClick);
            } else {
                holder.repair_imgs.setVisibility(View.GONE);
            }
        } else {
            holder.repair_imgs.setVisibility(View.GONE);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * adapter, so that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    // A null obj is skipped. Otherwise the helper's image is given to the shared
                    // SoundPlayer before the prefixed path is played.
                    FeedAdapter.VoiceHelper mVoiceHelper = (FeedAdapter.VoiceHelper)msg.obj;
                    if (mVoiceHelper != null) {
                        SoundPlayer mplayer = SoundPlayer.getInstance();
                        mplayer.setSoundImage(mVoiceHelper.getImage());
                        String path = Config.IMG_URL_PRE + mVoiceHelper.getPath();
                        mplayer.playerSound(path);
                    }
                    break;
            }
        }
    };

}
