/*
 * Runs a search screen that offers the history stored under module "5" and hands the chosen
 * keyword back to the caller. initView sets the layout, initData loads the history rows into mlist
 * through DBManager, and initEvent attaches the listeners. A tapped history row or the search
 * button ends the same way: the keyword is put in the result intent under "data", the activity
 * finishes, and a ResourceSearch event carrying the keyword is posted on App.EVENTBUS. The search
 * button also writes a non-empty typed keyword into the history table, after removing any stored
 * entry with the same name.
 */
package com.melvodor.client.android.ui.v2;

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
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class MoveOfficeSearchAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.delete)
    ImageView delete;
    @ViewInject(id = R.id.editText)
    EditText editText;
    @ViewInject(id = R.id.listView)
    ListView listView;
    @ViewInject(id = R.id.search)
    TextView search;
    /**
     * Not injected like the fields above, because it lives in the footer view; initData looks it
     * up after inflating the footer.
     */
    TextView clear;
    /**
     * The adapter is built on this same list object, so the code changes it in place and then
     * calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    List<HistoryEntity> mlist = new ArrayList<>();
    HistoryAdapter adapter;
    DBManager dbManager;
    View footerView;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);

    }

    @Override
    protected void initData() {
        footerView = LayoutInflater.from(this).inflate(R.layout.item_footer, null);
        clear = (TextView) footerView.findViewById(R.id.clear);
        adapter = new HistoryAdapter(this, R.layout.item_history, mlist);
        listView.setAdapter(adapter);
        // The footer comes after the history rows, so its position equals mlist.size(); the item
        // click handler relies on that.
        listView.addFooterView(footerView);
        dbManager = new DBManager(this);
        // query returns null or a list of the entries saved for module "5".
        if(dbManager.query("5")!=null){
            mlist.addAll(dbManager.query("5"));
            adapter.notifyDataSetChanged();
        }
        // The footer holds the clear button, so it is hidden when there is no history to clear.
        if(mlist.size()<=0){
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // isFastClick filters out rapid repeat taps, so one selection does not post the
                // result and event twice.
                if(!AppUtil.isFastClick()){
                    // Tapping the footer is ignored. For example, with 3 history rows the footer
                    // sits at position 3, and 3 < 3 fails.
                    if(i<mlist.size()){
                        ViewHelper.hideSoftInputFromWindow(MoveOfficeSearchAct.this);
                        Intent in = new Intent();
                        in.putExtra("data", mlist.get(i).getName());
                        setResult(RESULT_OK, in);
                        finish();
                        // finish() only schedules the close, so the event below is still posted in
                        // this same call.
                        EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
                        resourceSearch.keyword = mlist.get(i).getName();
                        App.EVENTBUS.post(resourceSearch);
                    }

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
                // The same button acts as search when there is text and as cancel when the field
                // is empty; both cases are handled by the search branch of onClick.
                if(s.length() > 0){
                    search.setText(getResources().getString(R.string.makerstar_search));
                }else {
                    search.setText(getResources().getString(R.string.makerstar_tab4_member_cancle));
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search:
                if(!AppUtil.isFastClick()){
                    search.getText().toString();
                    // History is read again from the database rather than from mlist, which is
                    // only filled in initData.
                    List<HistoryEntity> list = dbManager.query("5");
                    String content = editText.getText().toString();
                    // When the history is empty, the keyword is stored directly; an empty keyword
                    // is never stored.
                    if(list!=null&&list.size()<=0&&!TextUtils.isEmpty(content)){
                        HistoryEntity enitity = new HistoryEntity();
                        enitity.setName(content);
                        enitity.setModule("5");
                        dbManager.add(enitity);
                    }
                    if(list!=null&&list.size()>0&&!TextUtils.isEmpty(content)){
                        // Each stored entry equal to the content is deleted, and then the content
                        // is inserted once.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getName().equals(content)) {
                                dbManager.deleteOne(content);
                            }
                        }
                        // For example, with history ["a", "b"] and content "a", "a" is deleted and
                        // then added once, leaving one "a" and "b".
                        HistoryEntity enitity = new HistoryEntity();
                        enitity.setName(content);
                        enitity.setModule("5");
                        dbManager.add(enitity);
                    }
                    ViewHelper.hideSoftInputFromWindow(this);
                    Intent in = new Intent();
                    // content can be empty when the button shows the cancel label, so the caller
                    // may receive an empty string.
                    in.putExtra("data", content);
                    setResult(RESULT_OK, in);
                    finish();
                    EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
                    resourceSearch.keyword = content;
                    App.EVENTBUS.post(resourceSearch);
                }
                break;
            case R.id.delete:
                // Clearing the text fires afterTextChanged, which switches the button label to
                // cancel.
                editText.setText("");
                break;
            case R.id.clear:
                // Removes every module "5" entry from the database; the on-screen list is emptied
                // and the footer hidden to match.
                dbManager.delete("5");
                if(dbManager.query("5")==null){
                    mlist.clear();
                }
                mlist.clear();
                if(mlist.size()<=0){
                    footerView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Binds each history entry's name into the R.id.name view of item_history.
     */
    class HistoryAdapter extends CommonAdapter<HistoryEntity> {

        public HistoryAdapter(Context context, int layoutId, List<HistoryEntity> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, HistoryEntity t) {
            holder.setText(R.id.name,t.getName());
        }
    }
}
