/*
 * Shows the current user's pending friend, join and invite notices from the local table, newest
 * first, with the empty view shown when there are none.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.chat.ourtownchat.adapter.NoticeAdapter;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.util.AccountUtil;
import com.mimevia.community.R;

/**
 * 我的消息：好友申请、入群申请和入群邀请，可同意或拒绝
 */
public class MyNoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynotice);
        findViewById(R.id.headerBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.empty));
        // The list is read only at creation, so notices saved later appear only when the screen is
        // opened again.
        listView.setAdapter(new NoticeAdapter(this, R.layout.row_notice,
                DbService.getInstance(this).getNoticeMessages(AccountUtil.getUserId(this))));
    }
}
