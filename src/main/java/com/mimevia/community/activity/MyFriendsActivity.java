/*
 * Friend list screen filled with ten locally built sample entries; no request is made. A header
 * pull sets isUpOrDown to 1, and commonRequest then resets pageNum, clears the list and rebuilds
 * it through initData. A footer pull sets isUpOrDown to 0 and only increments pageNum. Both pull
 * indicators are closed at once. The right title button opens AddFriendsActivity.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.mimevia.community.R;
import com.mimevia.community.entity.MyFriendsEntity;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.viewcomponent.MyFrinedsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友
 */
public class MyFriendsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private MyFrinedsAdapter adapter;
	private ListView myfriendListView;
	private List<MyFriendsEntity> list;
	private String message;
	private static final String TAG = "MyFriendsActivity";
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Page counter: footer pulls raise it, and a header pull resets it to 1.
	 */
	private int pageNum = 1;
	/**
	 * isUpOrDown:是上拉还是下拉 上拉：0，下拉：1
	 */
	private int isUpOrDown = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends_activity);
		initView();
		initData();
	}

	private void initView() {
		// The back button is shown and the right button is given the add-friend icon. Both use
		// this activity as their click listener.
		LinearLayout goback_ib = (LinearLayout) findViewById(R.id.back_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的好友");
		ImageButton right_btn = (ImageButton) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.tianjiahaoyou);
		right_btn.setOnClickListener(this);

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);

		myfriendListView = (ListView) findViewById(R.id.myfriendListView);

		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						isUpOrDown = 1;
						commonRequest();
					}
				});
		mAbPullToRefreshView
				.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(AbPullToRefreshView view) {
						isUpOrDown = 0;
						commonRequest();
					}
				});

	}

	private void commonRequest() {
		// Example: starting at 1, two footer pulls leave pageNum at 3; a header pull sets it back
		// to 1.
		if (isUpOrDown == 0) {
			pageNum++;
		} else if (isUpOrDown == 1) {
			pageNum = 1;
			// initData replaces list with a new ArrayList and creates a new adapter. Clearing here
			// only empties the instance held by the old adapter.
			if (ListUtils.isNotEmpty(list)) {
				list.clear();
			}
			initData();
		}
		// Both completions are called whichever pull started the refresh, so whichever indicator
		// is showing gets closed.
		mAbPullToRefreshView.onHeaderRefreshComplete();
		mAbPullToRefreshView.onFooterRefreshComplete();
	}

	private void refreshAdapter(final List<MyFriendsEntity> items) {
		// The update is posted to the UI thread, so this can be called from a non-UI callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshAdapter(items);
			}
		});
	}

	private void initData() {

		list = new ArrayList<MyFriendsEntity>();
		// Builds ten identical entries with a fixed image URL, name and text.
		for (int i = 0; i < 10; i++) {
			MyFriendsEntity myFriendsEntity = new MyFriendsEntity();
			myFriendsEntity
					.setImgUrl("http://img1.imgtn.bdimg.com/it/u=2361368355,3995409722&fm=90&gp=0.jpg");
			myFriendsEntity.setName("坦克大战");
			myFriendsEntity
					.setSeayContent("欢迎大家和我一起来玩坦克大战!UIGjefskeghdyhkfh;;mtgds;lmkgfoserijtrojgsorjtgtr");
			list.add(myFriendsEntity);
		}

		// A new adapter is built on every call and replaces the one on the list view.
		adapter = new MyFrinedsAdapter(this, list);
		myfriendListView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// One Intent is created for every click, but only the right-button case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_btn:
			intent.setClass(MyFriendsActivity.this, AddFriendsActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

}
