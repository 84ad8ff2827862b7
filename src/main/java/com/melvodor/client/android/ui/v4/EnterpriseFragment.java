/*
 * Shows a provider's address, contact text, description and service tags from an AboutWe entity,
 * along with a dial button. initView binds the views, and refreshView fills them and stores the
 * entity. The click handler set in initEvent reads that stored entity, so a tap does nothing until
 * refreshView has been given non-null data.
 */
package com.melvodor.client.android.ui.v4;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.entity.AboutWe;
import com.melvodor.client.android.entity.RangeEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源详情里面的 资质
 *
 */
public class EnterpriseFragment extends BaseFragment {
	private ImageView btn_tel;
	private TextView resource_address;
	private TextView resource_tel;
	private FlowLayout service_grid;
	private TextView resource_description;

	/**
	 * Activity captured in onAttach; it is the context for inflating tag views and for the dial
	 * call.
	 */
	private Activity mAct;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enterprise, container,
				false);
		resource_address = (TextView) view.findViewById(R.id.resource_address);
		resource_tel = (TextView) view.findViewById(R.id.resource_tel);
		service_grid = (FlowLayout) view.findViewById(R.id.service_grid);
		resource_description = (TextView) view
				.findViewById(R.id.resource_description);
		btn_tel = (ImageView) view.findViewById(R.id.btn_tel);
		return view;
	}

	@Override
	protected void initData() {
	}

	/**
	 * Last entity passed to refreshView; the dial click reads its contact text.
	 */
	private AboutWe aboutWe;

	public void refreshView(AboutWe aboutWe) {
		this.aboutWe = aboutWe;
		if (aboutWe != null) {
			resource_address.setText(aboutWe.getCompany_address());
			// The dial button is shown only when the contact text is not empty, so a visible
			// button always has something to dial.
			if (StringUtil.isNotEmpty(aboutWe.getLinkmans())) {
				resource_tel.setText(aboutWe.getLinkmans());
				btn_tel.setVisibility(View.VISIBLE);
			} else {
				resource_tel.setText("");
				btn_tel.setVisibility(View.GONE);
			}
			resource_description.setText(aboutWe.getFacilitator_synopsis());
			String labelNames = aboutWe.getLabel_names();
			if (StringUtil.isEmpty(labelNames)) {
				service_grid.setVisibility(View.GONE);
			} else {
				service_grid.setVisibility(View.VISIBLE);
				// Old tags are removed first because refreshView can run more than once and would
				// otherwise append duplicates.
				service_grid.removeAllViews();
				// Label names are slash-separated; for example "A/B/C" yields three tag views
				// reading A, B and C.
				String[] names = aboutWe.getLabel_names().split("/");
				List<RangeEntity> mList = new ArrayList<RangeEntity>();
				for (int i = 0; i < names.length; i++) {
					RangeEntity entity = new RangeEntity();
					entity.setName(names[i]);
					mList.add(entity);
					View tagTV = LayoutInflater.from(mAct).inflate(
							R.layout.item_service, service_grid, false);
					TextView name = (TextView) tagTV.findViewById(R.id.name);
					name.setText(names[i]);
					service_grid.addView(tagTV);
				}
			}
		} else {
			// With no entity the texts are cleared and the tag area hidden.
			resource_address.setText("");
			resource_tel.setText("");
			resource_description.setText("");
			service_grid.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initEvent() {
		btn_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick filters rapid repeated taps, and the null check covers a tap before
				// any data arrived.
				if (!AppUtil.isFastClick() && aboutWe != null) {
					ViewHelper.toDialView(mAct, aboutWe.getLinkmans());
				}
			}
		});
	}

}
