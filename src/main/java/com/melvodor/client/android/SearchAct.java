/*
 * Shows the search history of one module and lets the user type or pick a keyword. Typed keywords
 * are saved into the history database, and the chosen keyword is returned to the caller. The
 * intent extra type names the module, and that value is passed to every history query, insert and
 * clear made through DBManager. A chosen keyword leaves both as result code 10 with the extra data
 * and as a DemandSearch event on the app event bus, and then the screen finishes.
 */
package com.melvodor.client.android;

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

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.database.HistoryEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索页面
 */
public class SearchAct extends BaseAct implements View.OnClickListener {


    @ViewInject(id = R.id.delete)
    ImageView delete;

    @ViewInject(id = R.id.listView)
    ListView listView;

    @ViewInject(id = R.id.search)
    TextView search;

    @ViewInject(id = R.id.editText)
    EditText editText;

    /**
     * Not injected: it is looked up in the hand-inflated footer in initData, so initData must run
     * before initEvent sets its listener.
     */
    TextView clear;

    View footerView;

    HistoryAdapter adapter;
    DBManager dbManager;
    String type;

    /**
     * Backing list shared with HistoryAdapter; changes to it appear on screen only after
     * adapter.notifyDataSetChanged.
     */
    List<HistoryEntity> mlist = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    protected void initData() {

        footerView = LayoutInflater.from(SearchAct.this).inflate(R.layout.item_footer, null);
        clear = (TextView) footerView.findViewById(R.id.clear);

        adapter = new HistoryAdapter(SearchAct.this, R.layout.item_history, mlist);
        listView.setAdapter(adapter);
        // The footer adds one row after the history rows, so its position equals mlist.size(); the
        // item click handler relies on that to ignore it.
        listView.addFooterView(footerView);

        dbManager = new DBManager(SearchAct.this);

        // Module key for history rows; it is null when the caller passed no type extra.
        type = getIntent().getStringExtra("type");

        // A null result from query means there is no history, so the list stays empty.
        if (dbManager.query(type) != null) {
            mlist.addAll(dbManager.query(type));
            adapter.notifyDataSetChanged();
        }

        // With no history, the footer and its clear button are hidden.
        if (mlist.size() > 0) {

        } else {
            footerView.setVisibility(View.GONE);

        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The label follows the field: with text it shows search (搜索), and when empty it
                // shows cancel (取消); either way, pressing it leaves the screen.
                if (editable.length() > 0) {
                    search.setText("搜索");
                } else {
                    search.setText("取消");
                }
            }
        });

    }

    @Override
    protected void initEvent() {
        search.setOnClickListener(this);
        clear.setOnClickListener(this);
        delete.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer row, whose position is mlist.size().
                if (position < mlist.size()) {
                    Intent in = new Intent();
                    in.putExtra("data", mlist.get(position).getName());
                    setResult(10, in);
                    // finish() only schedules the close, so the event below is still posted.
                    finish();

                    // 发送需求搜索消息
                    EventNotify.DemandSearch demandSearch = new EventNotify.DemandSearch();
                    demandSearch.keyword = mlist.get(position).getName();
                    App.EVENTBUS.post(demandSearch);

                }
            }
        });
    }


    /**
     * 历史搜索
     */
    class HistoryAdapter extends CommonAdapter<HistoryEntity> {

        public HistoryAdapter(Context context, int layoutId, List<HistoryEntity> datas) {
            super(context, layoutId, datas);
        }

        /**
         * Fills one history row with the stored keyword name.
         */
        @Override
        public void convert(ViewHolder holder, HistoryEntity t) {
            holder.setText(R.id.name, t.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                if (true) {
                    // Snapshot of the history taken before any change; both checks below use this
                    // list, not the database after the insert.
                    List<HistoryEntity> list = dbManager.query(type);
                    String content = editText.getText().toString();
                    // Empty input returns an empty keyword, changes no history and posts no event.
                    if (StringUtil.isEmpty(content)) {
                        Intent in = new Intent();
                        in.putExtra("data", content);
                        setResult(10, in);
                        finish();
                        break;
                    }

                    // The first keyword for this module is stored as a new row; the re-add below
                    // is then skipped, because the snapshot is still empty.
                    if (list != null && list.size() <= 0) {
                        if (!TextUtils.isEmpty(content)) {
                            HistoryEntity enitity = new HistoryEntity();
                            enitity.setName(content);
                            enitity.setModule(type);
                            dbManager.add(enitity);
                        }
                    }

                    // A null snapshot saves nothing.
                    if (list != null) {
                        // Removes any existing row with the same name and then re-adds it, so a
                        // repeated search becomes the newest entry: with history a, b and input a,
                        // a is deleted and added again.
                        for (int i = 0; i < list.size(); i++) {
                            if (!TextUtils.isEmpty(content)) {
                                if (list.get(i).getName().equals(content)) {
                                    dbManager.deleteOne(content);
                                }
                            }
                        }
                        if (list.size() > 0) {
                            HistoryEntity enitity = new HistoryEntity();
                            enitity.setName(content);
                            enitity.setModule(type);
                            dbManager.add(enitity);
                        }
                    }
                }
                // The keyword is sent back both as result code 10 with extra data and as an event.
                Intent in = new Intent();
                in.putExtra("data", editText.getText().toString());
                setResult(10, in);
                finish();

                // 发送需求搜索消息
                EventNotify.DemandSearch demandSearch = new EventNotify.DemandSearch();
                demandSearch.keyword = editText.getText().toString();
                App.EVENTBUS.post(demandSearch);

                break;

            case R.id.delete:
                // Clearing the field triggers the text watcher, which switches the label to
                // cancel.
                editText.setText("");
                break;

            case R.id.clear:
                // Deletes all history rows of this module.
                dbManager.delete(type);

                if (dbManager.query(type) == null) {
                    mlist.clear();
                }

                // mlist is cleared whatever the query returns, so the list empties and the footer
                // hides.
                mlist.clear();
                if (mlist.size() > 0) {

                } else {
                    footerView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
