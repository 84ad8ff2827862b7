/*
 * Binds team members into rows. A placeholder entry, picked out by a fixed real_name value, shows
 * only the add icon; every other entry shows its name and a delete icon. Tapping delete opens a
 * confirmation dialog, and confirming calls deleteMember with the row position, but only when the
 * context is a SignUpSecondAct.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.TeamMember;
import com.melvodor.client.android.ui.entrepreneurship.SignUpSecondAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.util.List;

public class TeamMemberAdapter extends CommonAdapter<TeamMember> {
	private Context mContext;
	public TeamMemberAdapter(Context context, int layoutId, List<TeamMember> datas) {
		super(context, layoutId, datas);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, TeamMember item) {
		TextView name_text = holder.getView(R.id.name_text);
		ImageView del_img = holder.getView(R.id.del_img);
		ImageView add_img = holder.getView(R.id.add_img);
		// the "add member" placeholder entry carries a drawable uri instead of a name
		if(TextUtils.equals(item.getReal_name(), "drawable://2130837829")) {
			name_text.setVisibility(View.GONE);
			del_img.setVisibility(View.GONE);
			add_img.setVisibility(View.VISIBLE);
		} else {
			name_text.setVisibility(View.VISIBLE);
			del_img.setVisibility(View.VISIBLE);
			add_img.setVisibility(View.GONE);
			name_text.setText(item.getReal_name());
		}
		// The position is stored in the tag so the single shared listener knows which row was
		// tapped. It is also set on placeholder rows, where the delete icon is hidden.
		del_img.setTag(holder.getPosition());
		del_img.setOnClickListener(delClick);
	}
	
	/**
	 * One instance serves every row, since the row's position comes from the tapped view's tag.
	 */
	private View.OnClickListener delClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AppUtil.isFastClick()) {
				// The position is read at tap time and used later in onConfirm, so it refers to
				// the list as it was when the icon was tapped.
				final int index = (Integer)v.getTag();
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
					
					@Override
					public void onConfirm() {
						LogUtil.e("adpater", "===================" + (mContext instanceof SignUpSecondAct));
						// With any other context, confirming closes the dialog and deletes
						// nothing.
						if(mContext instanceof SignUpSecondAct) {
							LogUtil.e("adpater", "==============shanchu=====");
							((SignUpSecondAct)mContext).deleteMember(index);
						}
							
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				dialog.show();
				dialog.setContentText("确定要删除吗");
			}
		}
	};
}
