/*
 * Lets the user type a keyword or pick one from stored history, then returns it to the caller and
 * broadcasts it. initData loads module "2" history rows from DBManager into mlist, which
 * HistoryAdapter shows above a footer that clears them. initEvent wires the keyboard search
 * action, the search/cancel button, row taps and the text watcher. Both submit paths store the
 * trimmed keyword in history, set it as the "data" result, finish, and post an
 * EventNotify.ResourceSearch on App.EVENTBUS.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ResourceSearchAct extends BaseAct implements View.OnClickListener{

	@ViewInject(id = R.id.search)
	TextView search;
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.delete)
	ImageView delete;
	@ViewInject(id = R.id.editText)
	EditText editText;
	/**
	 * Backing list shared with the adapter; it is filled and cleared in place so the adapter keeps
	 * the same reference.
	 */
	List<HistoryEntity> mlist = new ArrayList<HistoryEntity>();
	DBManager dbManager;
	TextView clear;
	View footerView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void initData() {
		// The footer holds the clear control; initEvent attaches a listener to clear, so it needs
		// initData to have run first.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.item_footer, null);
		clear = (TextView) footerView.findViewById(R.id.clear);
		adapter = new HistoryAdapter(this, R.layout.item_history, mlist);
		listView.setAdapter(adapter);
		listView.addFooterView(footerView);
		dbManager = new DBManager(this);
		// Only module "2" rows count as history here; a null result leaves mlist empty, and the
		// footer is hidden below when there are no rows.
		if (dbManager.query("2") != null) {
			mlist.addAll(dbManager.query("2"));
			adapter.notifyDataSetChanged();
		}
		if (mlist.size() <= 0) {
			footerView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initEvent() {
		search.setOnClickListener(this);
		clear.setOnClickListener(this);
		delete.setOnClickListener(this);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires on the keyboard search action or on an Enter key event; event can be null
				// for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null&& KeyEvent.KEYCODE_ENTER == event
								.getKeyCode())) {

					String string = search.getText()
							.toString();
					List<HistoryEntity> list = dbManager.query("2");
					String content = editText.getText().toString();
					if (StringUtil.isEmpty(content)) {
						ToastUtil.show(ResourceSearchAct.this, R.string.makerstar_search_no_content);
					} else {
						content = content.trim();
						// History update: with no stored rows the keyword is added directly;
						// otherwise the loop calls deleteOne for any row whose name equals it and,
						// at the last index, adds it once. Example: stored [a, b], keyword a → i=0
						// deletes a, i=1 adds a, so a ends up last. A null query result skips
						// both, so nothing is stored.
						if (list != null && list.size() <= 0
								&& !TextUtils.isEmpty(content)) {
							HistoryEntity enitity = new HistoryEntity();
							enitity.setName(content);
							enitity.setModule("2");
							dbManager.add(enitity);
						}

						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								if (!TextUtils.isEmpty(content)) {
									if (list.get(i).getName().equals(content)) {
										dbManager.deleteOne(content);
									}
									if (i == list.size() - 1) {
										HistoryEntity enitity = new HistoryEntity();
										enitity.setName(content);
										enitity.setModule("2");
										dbManager.add(enitity);
										break;
									}
								}
							}
						}
						// finish() only schedules closing, so the event post below still runs.
						Intent in = new Intent();
						in.putExtra("data", content);
						setResult(Activity.RESULT_OK, in);
						finish();
						EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
						resourceSearch.keyword = content;
						App.EVENTBUS.post(resourceSearch);
					}

				}
				// Returning false lets the default editor action handling continue.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!AppUtil.isFastClick()){
					// Positions at or past mlist.size() belong to the footer row, so taps there
					// are ignored.
					if (position < mlist.size()) {
						Intent in = new Intent();
						in.putExtra("data", mlist.get(position).getName());
						setResult(Activity.RESULT_OK, in);
						finish();
						EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
						resourceSearch.keyword = mlist.get(position).getName();
						App.EVENTBUS.post(resourceSearch);
					}
				}
				
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The button label tracks the field: search text when non-empty, cancel text when
				// empty, matching onClick where empty input just finishes.
				if (s.length() > 0) {
					search.setText(getResources().getString(
							R.string.makerstar_search));
				} else {
					search.setText(getResources().getString(
							R.string.makerstar_tab4_member_cancle));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			if(!AppUtil.isFastClick()){
				String string = search.getText()
						.toString();
				List<HistoryEntity> list = dbManager.query("2");
				String content = editText.getText().toString();
				// Empty input acts as cancel: the activity closes with no result set and no event
				// posted.
				if (StringUtil.isEmpty(content)) {
					finish();
				} else {
					// Whitespace-only text that passes the check above trims to empty; it is not
					// stored in history but is still returned and posted.
					content = content.trim();
					if (list != null && list.size() <= 0
							&& !TextUtils.isEmpty(content)) {
						HistoryEntity enitity = new HistoryEntity();
						enitity.setName(content);
						enitity.setModule("2");
						dbManager.add(enitity);
					}
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							if (!TextUtils.isEmpty(content)) {
								if (list.get(i).getName().equals(
										content)) {
									dbManager.deleteOne(content);
								}
								if (i == list.size() - 1) {
									HistoryEntity enitity = new HistoryEntity();
									enitity.setName(content);
									enitity.setModule("2");
									dbManager.add(enitity);
									break;
								}
							}
						}
					}
					Intent in = new Intent();
					in.putExtra("data", content);
					setResult(Activity.RESULT_OK, in);
					finish();
					EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
					resourceSearch.keyword = content;
					App.EVENTBUS.post(resourceSearch);
				}
			}
		
			break;
		case R.id.delete:
			editText.setText("");
			break;
		case R.id.clear:
			// Removes module "2" history from the database, then empties the shared list and hides
			// the footer before refreshing the adapter.
			dbManager.delete("2");
			if (dbManager.query("2") == null) {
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

	HistoryAdapter adapter;

	/**
	 * Binds each history row's name into the name view of the item_history layout.
	 */
	class HistoryAdapter extends CommonAdapter<HistoryEntity> {
		public HistoryAdapter(Context context, int layoutId,
				List<HistoryEntity> datas) {
			super(context, layoutId, datas);
		}
		@Override
		public void convert(ViewHolder holder, HistoryEntity t) {
			holder.setText(R.id.name, t.getName());
		}
	}
}
