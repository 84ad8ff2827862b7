/*
 * Search screen that keeps a keyword history under module key "4" and hands the chosen keyword
 * back to its caller. initData loads the stored history from DBManager into mlist, which
 * HistoryAdapter displays. A footer row with a clear button sits under the list and is hidden
 * while the history is empty. A keyword can be typed and confirmed with the search button, or
 * picked from the history list. Either way the screen sets it as the RESULT_OK "data" extra,
 * finishes, and posts a ResourceSearch event on App.EVENTBUS carrying the same keyword.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.database.HistoryEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class MakersSearchAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id = R.id.delete)
	ImageView delete;
	@ViewInject(id = R.id.search)
	TextView search;
	@ViewInject(id = R.id.editText)
	EditText editText;
	@ViewInject(id = R.id.listView)
	ListView listView;

	HistoryAdapter adapter;
	/**
	 * The adapter is built on this same list, so any change to mlist appears on screen only after
	 * adapter.notifyDataSetChanged().
	 */
	List<HistoryEntity> mlist = new ArrayList<HistoryEntity>();
	DBManager dbManager;
	View footerView;
	TextView clear;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_makers_search);
	}

	@Override
	protected void initData() {
		// The footer is inflated with no parent. initEvent later dereferences clear, so it relies
		// on initData having assigned it first.
		footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, null);
		clear = (TextView) footerView.findViewById(R.id.clear);
		adapter = new HistoryAdapter(this, R.layout.item_history, mlist);
		listView.setAdapter(adapter);
		listView.addFooterView(footerView);
		dbManager = new DBManager(this);
		if (dbManager.query("4") != null) {
			mlist.addAll(dbManager.query("4"));
			adapter.notifyDataSetChanged();
		}
		// With no history rows the footer is hidden, so the clear button is not offered.
		if (mlist.size() <= 0) {
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		search.setOnClickListener(this);
		clear.setOnClickListener(this);
		delete.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AppUtil.isFastClick()) {
					return;
				}
				// The footer is added after the item rows, so its position equals mlist.size() and
				// this check drops it. For example, with 3 entries, positions 0 to 2 are entries
				// and 3 is the footer.
				if (position < mlist.size()) {
					Intent in = new Intent();
					in.putExtra("data", mlist.get(position).getName());
					// setResult must come before finish() so the caller receives the keyword. The
					// method keeps running after finish(), so the event is still posted.
					setResult(RESULT_OK, in);
					finish();
					EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
					resourceSearch.keyword = mlist.get(position).getName();
					App.EVENTBUS.post(resourceSearch);
				}
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button reads as a search label while the field holds text and as a cancel
				// label when it is empty. Either way the same search branch of onClick handles the
				// click.
				if (s.length() > 0) {
					search.setText(getResources().getString(R.string.makerstar_search));
				} else {
					search.setText(getResources().getString(R.string.makerstar_tab4_member_cancle));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			if (AppUtil.isFastClick()) {
				return;
			}
			search.getText().toString();
			// The history is read before any change, so the checks below act on the state before
			// this search.
			List<HistoryEntity> list = dbManager.query("4");
			String content = editText.getText().toString();
			// When the history is empty, a non-empty keyword is stored here. The block further
			// down is then skipped because list.size() is 0, so the keyword is not stored twice. A
			// null list stores nothing.
			if (list != null && list.size() <= 0) {
				if (!TextUtils.isEmpty(content)) {
					HistoryEntity enitity = new HistoryEntity();
					enitity.setName(content);
					enitity.setModule("4");
					dbManager.add(enitity);
				}
			}
			if (list != null) {
				// Walks the stored list in order. An entry equal to content is removed with
				// deleteOne(content); then content is added once, so it is stored a single time.
				for (int i = 0; i < list.size(); i++) {
					if (!TextUtils.isEmpty(content)) {
						if (list.get(i).getName().equals(content)) {
							dbManager.deleteOne(content);
							break;
						}
					}
				}
				// Example: history [a, b] and content "b". deleteOne("b") runs, then "b" is added
				// again. An empty keyword is never stored.
				if (list.size() > 0 && !TextUtils.isEmpty(content)) {
					HistoryEntity enitity = new HistoryEntity();
					enitity.setName(content);
					enitity.setModule("4");
					dbManager.add(enitity);
				}
			}
			// This runs even for an empty keyword, which is returned and posted as "".
			Intent in = new Intent();
			in.putExtra("data", content);
			setResult(RESULT_OK, in);
			finish();
			EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
			resourceSearch.keyword = content;
			App.EVENTBUS.post(resourceSearch);
			break;
		case R.id.delete:
			editText.setText("");
			break;
		case R.id.clear:
			if (AppUtil.isFastClick()) {
				return;
			}
			// Removes every stored row for module "4", then empties the in-memory list and hides
			// the footer before refreshing the list.
			dbManager.delete("4");
			if (dbManager.query("4") == null) {
				mlist.clear();
			}
			mlist.clear();
			if (mlist.size() <= 0) {
				footerView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each history entry's name into R.id.name of item_history.
	 */
	class HistoryAdapter extends CommonAdapter<HistoryEntity> {

		public HistoryAdapter(Context context, int layoutId, List<HistoryEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, HistoryEntity t) {
			holder.setText(R.id.name, t.getName());
		}

	}
}
