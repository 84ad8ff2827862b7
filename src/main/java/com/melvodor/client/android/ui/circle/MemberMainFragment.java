/*
 * Fills a member's profile page from a CircleMemberInfo passed to setData. For a community manager
 * it shows the latest evaluation in the comment block and hides the enterprise row. For anyone
 * else it hides the comment block and shows the enterprise name only when the post is flagged as
 * shown and the name is not empty. It also sets the signature and location, and builds up to four
 * group tiles plus one trailing tile that offers an "all" entry when there are more groups. The
 * group tile icons use the rounded display options built in initData, so initData must run before
 * setData. The click handlers read memberInfo, so they rely on setData having been called first.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.CircleMemberInfo;
import com.melvodor.client.android.ui.property.CommentDetailAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;

public class MemberMainFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(id = R.id.member_sign) private TextView member_sign;
	@ViewInject(id = R.id.member_location) private TextView member_location;
	@ViewInject(id = R.id.group_list_root) private ViewGroup group_list_root;
	@ViewInject(id = R.id.group_list_empty) private TextView group_list_empty;
	@ViewInject(id = R.id.group_more) private ImageView group_more;
	@ViewInject(id = R.id.comment_member_icon) private ImageView comment_member_icon;
	@ViewInject(id = R.id.comment_member_name) private TextView comment_member_name;
	@ViewInject(id = R.id.comment_time) private TextView comment_time;
	@ViewInject(id = R.id.comment_content) private TextView comment_content;
	@ViewInject(id = R.id.btn_comment_more) private ImageView btn_comment_more;
	@ViewInject(id = R.id.enterprise_layout) private ViewGroup enterprise_layout;
	@ViewInject(id = R.id.enterprise_line) private View enterprise_line;
	@ViewInject(id = R.id.enterprise_name) private TextView enterprise_name;
	@ViewInject(id = R.id.comment_layout) private ViewGroup comment_layout;

	/**
	 * Universal Image Loader options for group icons: corners are rounded by the circle icon
	 * width, the image is cached in memory and on disk, and one default image is shown while
	 * loading or on failure.
	 */
	private DisplayImageOptions dio2;
	private CircleMemberInfo memberInfo;

	public MemberMainFragment() {
	}

	@Override protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member_main2, container, false);
	}

	@Override protected void initData() {
		// init option
		int iconSize = getResources().getDimensionPixelSize(R.dimen.circle_icon_w);
		RoundedBitmapDisplayer round2 = new RoundedBitmapDisplayer(iconSize);
		dio2 = new DisplayImageOptions.Builder().displayer(round2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnFail(R.drawable.default_img03)
			.showImageOnLoading(R.drawable.default_img03)
			.build();
	}

	public void setData(CircleMemberInfo m) {
		this.memberInfo = m;
		// The flag is compared as the string "1"; any other value, including null, takes the
		// non-manager branch.
		if (TextUtils.equals(memberInfo.getIs_community_manager(), "1")) {
			//判断是否显示评论
			if (memberInfo.getEvaluate() != null) {
				comment_layout.setVisibility(View.VISIBLE);
				// The evaluator's avatar is loaded only while the fragment has an activity; the
				// name, time and content text are filled in either way.
				if (getActivity() != null) {
					// The photo path is appended to Config.IMG_URL_PRE, cropped to a circle, and
					// faded in over 1000 ms, with the avatar drawable as both placeholder and
					// error image.
					Glide.with(getActivity())
						.load(Config.IMG_URL_PRE + memberInfo.getEvaluate().getPhoto())
						.placeholder(R.drawable.group_member_index_img_avator)
						.error(R.drawable.group_member_index_img_avator)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.bitmapTransform(new CropCircleTransformation(getActivity()))
						.crossFade(1000)
						.into(comment_member_icon);
				}
				comment_member_name.setText(memberInfo.getEvaluate().getName());
				comment_time.setText(memberInfo.getEvaluate().getCreate_date());
				comment_content.setText(memberInfo.getEvaluate().getContent());
			} else {
				comment_layout.setVisibility(View.GONE);
			}
			enterprise_layout.setVisibility(View.GONE);
			enterprise_line.setVisibility(View.GONE);
		} else {
			comment_layout.setVisibility(View.GONE);
			//判断是否显示企业
			if (memberInfo.getMemberPost() != null
				&& TextUtils.equals(memberInfo.getMemberPost().getIs_show_post(), "1")
				&& StringUtil.isNotEmpty(memberInfo.getMemberPost().getEnterprise_name())) {
				enterprise_layout.setVisibility(View.VISIBLE);
				enterprise_line.setVisibility(View.VISIBLE);
				enterprise_name.setText(memberInfo.getMemberPost().getEnterprise_name());
			} else {
				enterprise_layout.setVisibility(View.GONE);
				enterprise_line.setVisibility(View.GONE);
			}
		}

		// An empty or missing signature or location clears the text, so no stale value from an
		// earlier call remains.
		member_sign.setText(StringUtil.isNotEmpty(memberInfo.getSign()) ? memberInfo.getSign():"");
		member_location.setText(StringUtil.isNotEmpty(memberInfo.getLocation()) ? memberInfo.getLocation():"");

		final List<CircleMemberInfo.Groups> list = memberInfo.getMyGroups();
		if (list == null || list.isEmpty()) {
			group_list_empty.setVisibility(View.VISIBLE);
			group_list_root.setVisibility(View.GONE);
		} else {
			group_list_empty.setVisibility(View.GONE);
			group_list_root.setVisibility(View.VISIBLE);

			// Clears tiles from any earlier setData call, so calling it again rebuilds the row
			// instead of adding to it.
			group_list_root.removeAllViews();
			int count;
			// Shows at most four groups; for example, 6 groups give 4 tiles, and 3 groups give 3
			// tiles.
			if (list.size() > 4) {
				count = 4;
			} else {
				count = list.size();
			}
			for (int i = 0; i < count; i++) {
				// A final copy of i, so that each tile's click listener opens the group it was
				// built for.
				final int index = i;
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_group, group_list_root, false);
				ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
				TextView item_name = (TextView) view.findViewById(R.id.item_name);
				item_name.setText(list.get(i).getName());
				ImageLoader.getInstance()
					.displayImage(Config.IMG_URL_PRE + list.get(i).getIcon(), item_icon, dio2, new ImageListener());
				group_list_root.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (!AppUtil.isFastClick()) {
							CircleMemberInfo.Groups g = list.get(index);
							Intent intent = new Intent(getActivity(), GroupDetailAct.class);
							intent.putExtra("name", g.getName());
							intent.putExtra("id", g.getId());
							// Type "1" is passed to GroupDetailAct as the group-member role for
							// the opened group.
							intent.putExtra("type", "1");//群成员身份
							startActivity(intent);
						}
					}
				});
			}
			// The trailing tile reuses the group item layout, with the "all" text and icon in
			// place of a group.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_group, group_list_root, false);
			ViewGroup item_all = (ViewGroup) view.findViewById(R.id.item_all);
			ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			TextView item_empty = (TextView) view.findViewById(R.id.item_empty);
			item_name.setText(getResources().getString(R.string.all));
			item_icon.setImageDrawable(getResources().getDrawable(R.drawable.all_btn));
			// The "all" entry is shown only when more than four groups exist, so the hidden ones
			// can be reached. With one to four groups, both its content and the empty text stay
			// hidden.
			if (list.isEmpty()) {
				item_empty.setVisibility(View.VISIBLE);
				item_all.setVisibility(View.GONE);
			} else if (list.size() <= 4) {
				item_empty.setVisibility(View.GONE);
				item_all.setVisibility(View.GONE);
			} else {
				item_empty.setVisibility(View.GONE);
				item_all.setVisibility(View.VISIBLE);
			}
			group_list_root.addView(view);
			item_all.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (!AppUtil.isFastClick()) {
						Intent intent = new Intent(getActivity(), GroupListAct.class);
						// The member's own profile opens GroupListAct with type "1" and no member
						// extras. Anyone else's profile passes the member id and name with type
						// "4".
						if (memberInfo.isme()) {
							intent.putExtra("type", "1");
							startActivity(intent);
						} else {
							intent.putExtra("member_id", memberInfo.getId());
							intent.putExtra("member_name", memberInfo.getName());
							intent.putExtra("type", "4");//搜索成员群列表
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override protected void initEvent() {
		// The listeners are attached once here; the targets they open depend on the memberInfo
		// stored by the latest setData.
		btn_comment_more.setOnClickListener(this);
		group_more.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_comment_more:
				// Unlike the other handlers, this one is not gated by AppUtil.isFastClick(). It
				// opens the comment list for this member through the target_member_id extra.
				Intent intent = new Intent(getActivity(), CommentDetailAct.class);
				intent.putExtra("target_member_id", memberInfo.getId());
				startActivity(intent);
				break;
			case R.id.group_more:
				// Repeats the routing of the "all" tile: type "1" for the member's own profile,
				// and type "4" with the member id and name otherwise.
				if (!AppUtil.isFastClick()) {
					Intent intent1 = new Intent(getActivity(), GroupListAct.class);
					if (memberInfo.isme()) {
						intent1.putExtra("type", "1");
						startActivity(intent1);
					} else {
						intent1.putExtra("member_id", memberInfo.getId());
						intent1.putExtra("member_name", memberInfo.getName());
						intent1.putExtra("type", "4");//搜索成员群列表
						startActivity(intent1);
					}
				}
				break;
		}
	}
}
