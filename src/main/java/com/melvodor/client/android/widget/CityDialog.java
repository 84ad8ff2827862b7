/*
 * Full-screen search dialog over the city chooser. It keeps the full city list from the
 * constructor, and each edit of the search box reruns search, which refills mResult, the list the
 * adapter draws, then refreshes the rows. Tapping a result closes the dialog and passes that Zone
 * to the activity's saveCityInfo; the cancel text only closes it.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.Zone;
import com.melvodor.client.android.ui.user.ChooseCityAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * City search of the city chooser: the cities whose name contains the typed text are listed,
 * and tapping one closes the dialog and sets it as the chosen city.
 */
public class CityDialog extends Dialog implements View.OnClickListener {

	private ChooseCityAct mAct;
	private List<Zone> mCities;
	/**
	 * Refilled in place rather than replaced, and the item click reads this same list by position.
	 */
	private List<Zone> mResult = new ArrayList<Zone>();
	private CommonAdapter<Zone> mAdapter;

	public CityDialog(ChooseCityAct act, List<Zone> cities) {
		super(act);
		this.mAct = act;
		this.mCities = cities;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_city);
		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawableResource(R.color.white);
		// The keyboard comes up with the dialog, for typing at once.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		EditText edit_search = (EditText) findViewById(R.id.edit_search);
		ListView lv_city = (ListView) findViewById(R.id.lv_city);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		mAdapter = new CommonAdapter<Zone>(getContext(), R.layout.choose_item, mResult) {
			@Override
			public void convert(ViewHolder holder, Zone zone) {
				holder.setText(R.id.tv_choose_item, zone.getCityName());
			}
		};
		lv_city.setAdapter(mAdapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// position indexes mResult, the filtered rows on screen, not mCities.
				mAct.saveCityInfo(mResult.get(position));
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so spaces alone count as empty and clear the list, and
				// spaces at either end never affect a match.
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		mResult.clear();
		// An empty key shows no rows rather than every city.
		if (key.length() > 0) {
			for (Zone zone : mCities) {
				// A plain, case-sensitive substring test: the key "an" keeps any city whose name
				// contains "an" anywhere. Zones without a name are skipped.
				if (zone.getCityName() != null && zone.getCityName().contains(key)) {
					mResult.add(zone);
				}
			}
		}
		// Runs for an empty key too, so the cleared list is redrawn.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
