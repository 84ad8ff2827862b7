/*
 * Runs a team search screen with a text box, a row that searches for the typed text, and chips of
 * past keywords kept in the local history store under module key "4". The search key, the search
 * row, a history chip and cancel all set a RESULT_OK result whose "data" extra holds the keyword
 * (empty on cancel). Each then finishes the screen and posts an EventNotify.ResourceSearch with
 * the same keyword on App.EVENTBUS. initData loads mlist once, the text watcher and the
 * clear-history dialog decide whether the history area shows, and performSearch is the only method
 * that adds history rows.
 */
package com.melvodor.client.android.ui.v4;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.database.HistoryEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class TeamSearchAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_cancel)
    private TextView btn_cancel;
    @ViewInject(id = R.id.btn_delete)
    private ImageView btn_delete;
    @ViewInject(id = R.id.search_content)
    private ViewGroup search_content;
    @ViewInject(id = R.id.search_edit)
    private EditText search_edit;
    @ViewInject(id = R.id.search_line)
    private View search_line;
    @ViewInject(id = R.id.search_text)
    private TextView search_text;
    @ViewInject(id = R.id.search_history_word)
    private FlowLayout search_history_word;
    @ViewInject(id = R.id.search_history_layout)
    private ViewGroup search_history_layout;
    /**
     * Created in initData, so initEvent's listeners and performSearch rely on initData having run
     * first.
     */
    DBManager dbManager;
    /**
     * In-memory copy of the module "4" history that backs the chips; a chip's view tag is its
     * index into this list.
     */
    List<HistoryEntity> mlist = new ArrayList<HistoryEntity>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_team_search);
    }

    @Override
    protected void initData() {
        dbManager = new DBManager(this);
        // A null query result leaves mlist empty, which hides the history area below.
        if (dbManager.query("4") != null) {
            mlist.addAll(dbManager.query("4"));
        }
        if (mlist == null || mlist.isEmpty()) {
            search_history_layout.setVisibility(View.GONE);
        } else {
            refreshHistory();
            search_history_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds every chip from mlist, removing the old ones first so repeated calls do not stack
     * duplicates.
     */
    private void refreshHistory() {
        search_history_word.removeAllViews();
        for (int i = 0; i < mlist.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_service, search_history_word, false);
            TextView tv = (TextView) view.findViewById(R.id.name);
            tv.setText(mlist.get(i).getName());
            search_history_word.addView(view);
            // The tag holds the position i so the shared click logic can look the name up again;
            // it stays correct only while mlist is unchanged after this rebuild.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isFastClick filters rapid repeat taps so one chip does not finish the screen
                    // and post the event twice.
                    if (!AppUtil.isFastClick()) {
                        int j = (int) view.getTag();
                        Intent in = new Intent();
                        in.putExtra("data", mlist.get(j).getName());
                        setResult(RESULT_OK, in);
                        finish();

                        //通知相关模块刷新接口
                        EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
                        resourceSearch.keyword = mlist.get(j).getName();
                        App.EVENTBUS.post(resourceSearch);
                    }
                }
            });
        }
    }

    @Override
    protected void initEvent() {
        btn_cancel.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        search_content.setOnClickListener(this);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any typed text swaps the history area for the search row, whose label quotes the
                // current text; for example, typing "ab" puts "ab" inside the quotes.
                if (editable.length() > 0) {
                    search_content.setVisibility(View.VISIBLE);
                    search_text.setText("搜索“" + editable.toString() + "”相关团队");
                    search_line.setVisibility(View.VISIBLE);
                    search_history_layout.setVisibility(View.GONE);
                } else {
                    // Clearing the text hides the search row and lets refreshView bring the
                    // history back if mlist has entries.
                    search_content.setVisibility(View.GONE);
                    search_line.setVisibility(View.GONE);
                    refreshView();
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean z = false;
                // Only the keyboard's search action is consumed, by returning true; other editor
                // actions return false and get default handling.
                if (i == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    z = true;
                }
                return z;
            }
        });
    }

    /**
     * Shows the chips only when mlist has entries, rebuilding them each time the box is emptied.
     */
    private void refreshView() {
        if (mlist == null || mlist.isEmpty()) {
            search_history_layout.setVisibility(View.GONE);
        } else {
            refreshHistory();
            search_history_layout.setVisibility(View.VISIBLE);
        }
    }

    private void cancelSearch() {
        Intent in = new Intent();
        // Cancel reports an empty keyword rather than RESULT_CANCELED, so the caller receives
        // RESULT_OK with "data" set to "".
        in.putExtra("data", "");
        setResult(RESULT_OK, in);
        finish();

        //通知相关模块刷新接口
        EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
        resourceSearch.keyword = "";
        App.EVENTBUS.post(resourceSearch);
    }

    /**
     * Saves the trimmed-free raw text as the newest history entry, then returns it to the caller;
     * a blank search saves nothing but still returns "" and posts the event.
     */
    private void performSearch() {
        List<HistoryEntity> list = dbManager.query("4");
        String content = search_edit.getText().toString();
        // If the query returns null, no history is written at all.
        if (list != null) {
            if (list.size() == 0) {
                if (!TextUtils.isEmpty(content)) {
                    HistoryEntity historyEntity = new HistoryEntity();
                    historyEntity.setName(content);
                    historyEntity.setModule("4");
                    dbManager.add(historyEntity);
                }
            } else {
                // An existing row with the same name is deleted before re-adding, so a repeated
                // keyword is stored once. For example, with history "a","b", searching "b" deletes
                // "b" and adds it again.
                for (int i = 0; i < list.size(); i++) {
                    if (StringUtil.isNotEmpty(content)) {
                        if (list.get(i).getName().equals(content)) {
                            dbManager.deleteOne(content);
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(content)) {
                    HistoryEntity historyEntity = new HistoryEntity();
                    historyEntity.setName(content);
                    historyEntity.setModule("4");
                    dbManager.add(historyEntity);
                }
            }
        }
        // mlist is not updated here because the screen finishes right after the save.
        Intent in = new Intent();
        in.putExtra("data", content);
        setResult(RESULT_OK, in);
        finish();

        //通知相关模块刷新接口
        EventNotify.ResourceSearch resourceSearch = new EventNotify.ResourceSearch();
        resourceSearch.keyword = content;
        App.EVENTBUS.post(resourceSearch);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (!AppUtil.isFastClick()) {
                    cancelSearch();
                }
                break;
            case R.id.search_content:
                if (!AppUtil.isFastClick()) {
                    performSearch();
                }
                break;
            case R.id.btn_delete:
                if (!AppUtil.isFastClick()) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(TeamSearchAct.this, new ConfirmDialog.OnConfirmEvent() {
                        @Override
                        public void onConfirm() {
                            dbManager.delete("4");
                            // Whatever the store returns, mlist ends up empty, so the branch below
                            // hides the history area.
                            if (dbManager.query("4") == null) {
                                mlist.clear();
                            }
                            mlist.clear();
                            if (mlist == null || mlist.isEmpty()) {
                                search_history_layout.setVisibility(View.GONE);
                            } else {
                                refreshHistory();
                                search_history_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.show();
                    confirmDialog.setContentText("您确定要删除所有搜索历史？");
                }
                break;
        }
    }
}
