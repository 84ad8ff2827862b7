package com.melvodor.client.android.ui.address;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvodor.client.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet picking a region level by level: province, city, county, then street, each level
 * fetched through DefaultAddressProvider with the key of the one above. The pick is handed to the
 * listener when a street is chosen, or earlier when a level has nothing below it (the missing levels
 * are then null). The tabs above the list go back to a level already passed.
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

	private static final int PROVINCE = 0;
	private static final int CITY = 1;
	private static final int COUNTY = 2;
	private static final int STREET = 3;

	private Context mContext;
	private AddressProvider provider;
	private OnAddressSelectedListener listener;

	private TextView[] tabs;
	private ProgressBar progressBar;
	private ArrayAdapter<String> adapter;

	/** The items of each level as last fetched, and the item picked at each level. */
	@SuppressWarnings("unchecked")
	private List<AddressInfo>[] levels = new List[4];
	private AddressInfo[] selected = new AddressInfo[4];
	/** The level shown in the list. */
	private int level = PROVINCE;

	public BottomDialog(Context context) {
		super(context);
		mContext = context;
		provider = new DefaultAddressProvider(context);
	}

	public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_address_selector);
		Window window = getWindow();
		window.getAttributes().gravity = Gravity.BOTTOM;
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.white);
		window.setWindowAnimations(R.style.dialogWindowAnim);

		tabs = new TextView[]{(TextView) findViewById(R.id.tv_province), (TextView) findViewById(R.id.tv_city),
				(TextView) findViewById(R.id.tv_county), (TextView) findViewById(R.id.tv_street)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.iv_close).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(levels[level].get(position));
			}
		});

		request(PROVINCE, null);
	}

	/**
	 * Keeps the pick of the level shown and drops those below it, then moves one level down, or
	 * hands the pick on when it was a street.
	 */
	private void select(AddressInfo item) {
		selected[level] = item;
		for (int i = level + 1; i <= STREET; i++) {
			selected[i] = null;
			levels[i] = null;
		}
		if (level == STREET) {
			finishSelect();
		} else {
			request(level + 1, item.getId());
		}
	}

	private void request(final int target, String parentId) {
		progressBar.setVisibility(View.VISIBLE);
		AddressProvider.AddressReceiver<AddressInfo> receiver = new AddressProvider.AddressReceiver<AddressInfo>() {
			@Override
			public void send(List<AddressInfo> items) {
				progressBar.setVisibility(View.GONE);
				// A reply for a level the user has since left behind is dropped.
				if (target > 0 && selected[target - 1] == null) {
					return;
				}
				if (items.isEmpty() && target > PROVINCE) {
					// Nothing below the last pick: the address ends there.
					finishSelect();
					return;
				}
				levels[target] = items;
				show(target);
			}
		};
		switch (target) {
			case PROVINCE:
				provider.provideProvinces(receiver);
				break;
			case CITY:
				provider.provideCitiesWith(parentId, receiver);
				break;
			case COUNTY:
				provider.provideCountiesWith(parentId, receiver);
				break;
			default:
				provider.provideStreetsWith(parentId, receiver);
				break;
		}
	}

	/** Lists the items of a level already fetched and marks its tab. */
	private void show(int target) {
		level = target;
		adapter.clear();
		for (AddressInfo info : levels[target]) {
			adapter.add(info.getFullname());
		}
		adapter.notifyDataSetChanged();
		for (int i = 0; i <= STREET; i++) {
			if (i < target) {
				tabs[i].setVisibility(View.VISIBLE);
				tabs[i].setText(selected[i].getFullname());
				tabs[i].setTextColor(mContext.getResources().getColor(R.color.text_333));
			} else if (i == target) {
				tabs[i].setVisibility(View.VISIBLE);
				tabs[i].setText(selected[i] == null ? "请选择" : selected[i].getFullname());
				tabs[i].setTextColor(mContext.getResources().getColor(R.color.theme_1));
			} else {
				tabs[i].setVisibility(View.GONE);
			}
		}
	}

	private void finishSelect() {
		if (listener != null) {
			listener.onAddressSelected(selected[PROVINCE], selected[CITY], selected[COUNTY], selected[STREET]);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_close) {
			if (listener != null) {
				listener.onDismiss();
			} else {
				dismiss();
			}
			return;
		}
		for (int i = 0; i <= STREET; i++) {
			if (v == tabs[i] && levels[i] != null) {
				show(i);
			}
		}
	}
}
