/*
 * Searches friends by user name and keeps a search history of type 1 in HistoryDb. The friend rows
 * arrive as a FriendSearchData intent extra, and every user stored in UserDbManager is loaded once
 * at start. Typing filters the shown history rows. Pressing Enter, the search button or a history
 * row runs searchFriends, which records the keyword and fills the result list. The history list,
 * the result list and the empty view are switched so that only one shows at a time; clearing the
 * input brings the history back.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.HistoryDb;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;
import com.fenvolio.wxapp.v2.adapter.HistoryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendSearchActivity extends BaseActivity {

    public final static String SEARCH_DATA_TAG = "tag_search_data";
    EditText searchInput;
    ListView searchResultList;
    HistoryAdapter historyAdapter;
    FriendAdapter resultAdapter;
    ListView historyList;
    FriendSearchData searchData;
    List<UserData> userList;
    View clearButton;
    TextView emptyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_friend_search);

        // A missing extra or a null list is replaced by an empty one, so searchFriends can then
        // match only local database users.
        searchData = (FriendSearchData) getIntent().getSerializableExtra(SEARCH_DATA_TAG);
        if(searchData == null || searchData.getList() == null)
            searchData = new FriendSearchData(new ArrayList<FriendAdapter.FriendItem>());

        loadLocalUsers();

        findViewById(R.id.title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchResultList = (ListView) findViewById(R.id.search_list);
        searchResultList.setVisibility(View.GONE);

        emptyView = (TextView) findViewById(R.id.empty_view);

        searchInput = (EditText) findViewById(R.id.found_search_frame);
        searchInput.setHint(R.string.tag_search);
        clearButton = findViewById(R.id.del_view);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除
                searchInput.setText("");
                showHistory();
                searchResultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0){
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
                //搜索
                if(s.length() == 0){
                    clearButton.setVisibility(View.GONE);
                    showHistory();
                    searchResultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }else {
                    clearButton.setVisibility(View.VISIBLE);
                    List<String> res = new ArrayList<>();
                    // Filtering runs over the adapter's current rows, not the full history, so
                    // each extra character narrows the previous result. Deleting characters does
                    // not restore rows until the text is empty and showHistory reloads them.
                    for(String entry : historyAdapter.getItems()){
                        if(entry.contains(s))
                            res.add(entry);
                    }
                    historyAdapter.replaceItems(res);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(searchInput.getText().length() != 0){
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        historyList = (ListView) findViewById(R.id.lv_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap searches the stored text directly without copying it into the
                // input box. The trailing clear row wipes all type-1 history instead.
                String entry = historyAdapter.getItems().get(position);
                Logger.logTest("AAAA "+position + " " + entry);
                if(!entry.equals(AddFriendActivity.CLEAR_HISTORY_TAG)) {
                    searchFriends(entry);
                }else{
                    HistoryDb.getInstance(getApplicationContext()).clearType(1);
                    showHistory();
                }
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press runs one search; returning true
                // consumes it.
                if(keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN){

                    // The keyboard is hidden before searching so the results are not covered.
                    InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    String keyword = searchInput.getText().toString();
                    if(keyword.length() == 0) {
                        showHistory();
                        searchResultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }else{
                        searchFriends(keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.found_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
                }

                String keyword = searchInput.getText().toString();
                if(keyword.length() == 0) {
                    showHistory();
                    searchResultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }else{
                    searchFriends(keyword);
                }
            }
        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendAdapter.FriendItem item = resultAdapter.getItems().get(position);
                // Only user rows (type 2) react. After opening the chat this screen finishes, so
                // going back returns past the search.
                switch (item.getType()){
                    case 2:
                        if(item.getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))){
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                        }else{
                            Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                            intent.putExtra("tag_friend_data", item.getUserData());
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
            }
        });

        showHistory();
    }

    //读取本地保存的用户
    private void loadLocalUsers() {

        // All users stored in UserDbManager, searched as a second source after the passed-in
        // friend rows.
        userList = new UserDbManager(getApplicationContext()).getAllUsers();
        Log.v("iniUserList","++++好友数量："+userList.size());
    }


    //显示搜索历史
    private void showHistory() {
        historyList.setVisibility(View.VISIBLE);
        List<String> history = HistoryDb.getInstance(getApplicationContext()).getHistory(1);
        //超过10条时删除较早的历史
        if(history.size() >= 10){
            HistoryDb.getInstance(getApplicationContext()).removeOlderThan(history.get(9), 1);
        }
        if(history.size() > 0){
            history.add(AddFriendActivity.CLEAR_HISTORY_TAG);
        }
        if(historyAdapter == null){
            historyAdapter = new HistoryAdapter(history, getHostActivity());
            historyList.setAdapter(historyAdapter);
        }else{
            historyAdapter.replaceItems(history);
        }
    }

    /**
     * Saves the keyword to history first, then collects matches with a case-sensitive substring
     * test on the user name. Friend rows come first; local users follow unless their user id is
     * already matched. Example: keyword "li" with friend lily (id 7) and database users lily (id
     * 7) and alice (id 9) gives lily then alice, and the second lily is skipped.
     */
    private void searchFriends(String keyword){
        HistoryDb.getInstance(getApplicationContext()).addHistory(keyword, 1);
        List<FriendAdapter.FriendItem> items = new ArrayList<>();
        List<FriendAdapter.FriendItem> avoids = new ArrayList<>();
        for(FriendAdapter.FriendItem item : searchData.getList()){
            // Only user rows are searched, and rows whose name is null are skipped.
            if(item.getType() == 2
                    && item.getUserData().getUserName() != null
                    && item.getUserData().getUserName().contains(keyword)){
                items.add(item);
                avoids.add(item);
            }
        }

        for(UserData ud : userList){
            if(ud.getUserName().contains(keyword)){
                boolean isNew = true;
                for(FriendAdapter.FriendItem f : avoids){
                    if(f.getUserData().getUserId().equals(ud.getUserId())){
                        isNew = false;
                        break;
                    }
                }
                if(isNew){
                    // Local users are wrapped as new type-2 rows with an empty extra, so the
                    // result click handler treats them like friends.
                    items.add( new FriendAdapter.FriendItem(ud.getUserId(),
                        false, false, "", 2, ud));
                }
            }
        }

        // With no match, only the empty view is shown.
        if(items.size() != 0) {
            historyList.setVisibility(View.GONE);
            searchResultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            searchResultList.setVisibility(View.GONE);
        }
        if(resultAdapter == null){
            resultAdapter = new FriendAdapter(items, getHostActivity());
            searchResultList.setAdapter(resultAdapter);
        }else {
            resultAdapter.setItems(items);
        }
    }

    /**
     * Carries the friend rows from FriendActivity to this screen as a Serializable intent extra
     * under SEARCH_DATA_TAG.
     */
    public static class FriendSearchData implements Serializable{
        List<FriendAdapter.FriendItem> items;

        public FriendSearchData(List<FriendAdapter.FriendItem> items){
            this.items = items;
        }

        public List<FriendAdapter.FriendItem> getList(){
            return items;
        }

        public void setList(List<FriendAdapter.FriendItem> items){
            this.items = items;
        }
    }
}
