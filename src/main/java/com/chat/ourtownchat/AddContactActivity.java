/*
 * Searches the server for people or groups and shows the matches one page at a time. Pressing
 * search resets the query, page and list, then search() posts the request. onScroll calls search()
 * again for the next page once the last row comes into view. The loading and hasMore flags gate
 * that scroll trigger, so only one request runs at a time and paging stops after a short page.
 * type picks both the endpoint and the JSON key, and is also passed to the adapter.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ourtownchat.adapter.SearchUserAdapter;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.chat.ourtownchat.module.JSONArrayParser;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索并添加：type 1 加好友，3 邀请好友入群(groupId)，4 申请加入话题群。
 * 点击行的添加由SearchUserAdapter完成；列表滑到底部时加载下一页
 */
public class AddContactActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Intent extra "type", default 1. A value equal to MyContactActivity.SEARCH_GROUDS means a
     * group search; any other value searches people.
     */
    private int type;
    /**
     * Next page to request. It advances only after a page is parsed, so a failed request retries
     * the same page.
     */
    private int page = 1;
    private boolean loading, hasMore;
    /**
     * Search text captured at the last button press, so later pages keep using it even if the edit
     * box changes.
     */
    private String condition = "";
    private EditText editText;
    private SearchUserAdapter adapter;
    private LodingWaitUtil loadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        loadUtil = new LodingWaitUtil(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
        editText = (EditText) findViewById(R.id.edit_note);
        findViewById(R.id.headerBack).setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
        adapter = new SearchUserAdapter(this, new ArrayList());
        adapter.setType(type);
        // Read by the adapter when the type is an invitation into this group; null when the extra
        // is absent.
        adapter.groupId = intent.getStringExtra("groupId");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBack:
                finish();
                break;
            case R.id.searchButton:
                condition = editText.getText().toString().trim();
                // A new search starts from page 1 on an empty list. hasMore is false so scrolling
                // cannot fetch while the first page loads.
                page = 1;
                hasMore = false;
                adapter.clear();
                search();
                break;
            default:
                break;
        }
    }

    private void search() {
        loading = true;
        // hasMore stays cleared for the whole request, and its old value is kept in more so
        // onFailure can restore it. After a relogin or a JSON error it stays false, which stops
        // further scroll loading.
        final boolean more = hasMore;
        hasMore = false;
        loadUtil.showAlertDialog();
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, AddContactActivity.this)) {
                    return;
                }
                Response resp = new Response(response);
                Log.i("response", "" + response);
                if (resp.success) {
                    try {
                        List list = type == MyContactActivity.SEARCH_GROUDS
                                ? new JSONArrayParser<GroupContact>().parse(response.getJSONArray("groups"), GroupContact.class)
                                : new JSONArrayParser<ChatContact>().parse(response.getJSONArray("contacts"), ChatContact.class);
                        adapter.addList(list);
                        // A full page suggests more rows exist. With pageCount 20, a reply of 20
                        // allows another load and a reply of 12 ends paging.
                        hasMore = list.size() >= HttpUtil.pageCount;
                        page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showFailure(AddContactActivity.this, resp.message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Restores the earlier value so the user can scroll again to retry the same page.
                hasMore = more;
                if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null, AddContactActivity.this)) {
                    ToastUtil.showFailure(AddContactActivity.this);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so loading is reset and the wait
                // dialog closed either way.
                loading = false;
                loadUtil.cancelAlertDialog();
            }
        };
        if (type == MyContactActivity.SEARCH_GROUDS) {
            HttpUtil.groupsearch(this, condition, page, handler);
        } else {
            HttpUtil.psearch(this, condition, page, handler);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row is on screen: first 10, visible 8, total 18 gives 18 >= 18.
        // totalItemCount > 0 keeps an empty list from triggering a load.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            search();
        }
    }
}
