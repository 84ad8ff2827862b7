/*
 * Shows a company contact directory as an expandable list: each department is a group whose header
 * gives its name and contact count, and each of its contacts is a child row with avatar, name,
 * post and phone. Child rows carry two actions: calling the number through ViewHelper, or opening
 * a chat, which first saves the contact's avatar and nickname to the local chat user database via
 * setUserInfo and then starts ChatActivity. Group and child lookups all index straight into the
 * department list passed to the constructor.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.EnterpriseContact;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class EnterpriseContactAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Each department's contact list is expected to be non-null, since child counts and lookups
     * call size() and get() on it directly.
     */
    private List<EnterpriseContact.EnterpriseContactDirectory.Dept> mList;

    public EnterpriseContactAdapter(Context context, List<EnterpriseContact.EnterpriseContactDirectory.Dept> list){
        super();

        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getDept_contact_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the department's contact list rather than the department object.
        return mList.get(groupPosition).getDept_contact_list();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getDept_contact_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_enterprise_contact_group, parent, false);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The count shown is the department's own contact number field, not the list size; a
        // department named Sales with number 12 reads Sales(12).
        viewHolder.title_text.setText(mList.get(groupPosition).getDept_name() + "(" + mList.get(groupPosition).getDept_contact_num() + ")");
        // The open indicator is hidden while the group is expanded and shown while it is
        // collapsed.
        if(isExpanded){
            viewHolder.btn_open.setVisibility(View.GONE);
        }else{
            viewHolder.btn_open.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_enterprise_contact_child, parent, false);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        viewHolder.item_name.setText(mList.get(groupPosition).getDept_contact_list().get(childPosition).getName());
        viewHolder.item_post_name.setText(mList.get(groupPosition).getDept_contact_list().get(childPosition).getPost_name());
        viewHolder.item_phone.setText(mList.get(groupPosition).getDept_contact_list().get(childPosition).getTel());

        // The avatar load is skipped when no context is held.
        if (mContext != null) {
            //使用glide加载图片
            Glide.with(mContext)
                    .load(Config.IMG_URL_PRE + mList.get(groupPosition).getDept_contact_list().get(childPosition).getPhoto())
                    .placeholder(R.drawable.group_member_index_img_avator)
                    .error(R.drawable.group_member_index_img_avator)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(300)// 设置Glide动画渐变渐入时间
                    .into(viewHolder.item_photo);   //要加载到的目标
        }

        // Listeners are set again on every bind, so a recycled row acts on the contact now at this
        // group and child position, captured as final parameters.
        viewHolder.btn_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A contact with no chat username cannot be messaged, and one whose username
                // equals the logged-in user's is refused; each case shows a toast instead.
                if (StringUtil.isNotEmpty(mList.get(groupPosition).getDept_contact_list().get(childPosition).getHx_username())) {
                    if (TextUtils.equals(mList.get(groupPosition).getDept_contact_list().get(childPosition).getHx_username(), App.getInstance().user.getHxUsername())) {
                        ToastUtil.show(mContext, "\u60a8\u4e0d\u80fd\u7ed9\u81ea\u5df1\u53d1\u79c1\u4fe1");
                    } else {
                        // Written before startActivity, so the record already exists when
                        // ChatActivity is created.
                        setUserInfo(mList.get(groupPosition).getDept_contact_list().get(childPosition));
                        Intent in = new Intent(mContext, ChatActivity.class);
                        in.putExtra("userId", mList.get(groupPosition).getDept_contact_list().get(childPosition).getHx_username());
                        in.putExtra("nick", mList.get(groupPosition).getDept_contact_list().get(childPosition).getNickname());
                        in.putExtra("avater", mList.get(groupPosition).getDept_contact_list().get(childPosition).getPhoto());
                        in.putExtra("userId", mList.get(groupPosition).getDept_contact_list().get(childPosition).getHx_username());
                        mContext.startActivity(in);
                    }
                } else {
                    ToastUtil.show(mContext, "\u5bf9\u65b9\u7248\u672c\u8fc7\u4f4e\uff0c\u4e0d\u652f\u6301\u804a\u5929\u529f\u80fd");
                }
            }
        });

        viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the same tel value that the row displays.
                ViewHelper.toDialView(mContext,mList.get(groupPosition).getDept_contact_list().get(childPosition).getTel());
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events.
        return true;
    }

    /**
     * Caches the header views for one group row, kept as the row's tag.
     */
    class GroupViewHolder{
        TextView title_text;
        ImageView btn_open;

        public GroupViewHolder(View view) {
            title_text = (TextView) view.findViewById(R.id.title_text);
            btn_open = (ImageView) view.findViewById(R.id.btn_open);
        }
    }

    /**
     * Caches the child row's views, found once at inflation and reused through the row's tag.
     */
    class ChildViewHolder{
        ImageView item_photo;
        ImageView btn_message;
        ImageView btn_call;
        TextView item_name;
        TextView item_post_name;
        TextView item_phone;

        public ChildViewHolder(View view) {
            item_photo = (ImageView) view.findViewById(R.id.item_photo);
            btn_message = (ImageView) view.findViewById(R.id.btn_message);
            btn_call = (ImageView) view.findViewById(R.id.btn_call);
            item_name = (TextView) view.findViewById(R.id.item_name);
            item_post_name = (TextView) view.findViewById(R.id.item_post_name);
            item_phone = (TextView) view.findViewById(R.id.item_phone);
        }
    }

    /**
     * 保存用户头像昵称
     */
    void setUserInfo(EnterpriseContact.EnterpriseContactDirectory.Dept.DeptContact t) {
        // A null contact writes nothing; otherwise a record is built from the contact's photo,
        // member id, nickname and chat username, with an empty password, and passed to
        // createOrUpdate.
        if (t != null) {
            UserApiModel info = new UserApiModel();
            info.setAvatar(t.getPhoto());
            info.setMemberid(t.getMember_id());
            info.setNick(t.getNickname());
            info.setEaseMobPassword("");
            info.setEaseMobUserName(t.getHx_username());
            DemoDBManager.getInstance().createOrUpdate(info);
        }
    }
}
