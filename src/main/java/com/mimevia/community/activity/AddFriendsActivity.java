/*
 * Shows a friend-adding list built entirely on the device. initData fills list with ten sample
 * entries, and onCreate must call it before initView, because the adapter is constructed with that
 * list. Pulling the header rebuilds the sample list and hands it to the adapter on the UI thread.
 * Pulling the footer only ends the refresh animation, and item clicks do nothing.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.mimevia.community.R;
import com.mimevia.community.entity.MyFriendsEntity;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.viewcomponent.AddFrinedsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 */
public class AddFriendsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "AddFriendsActivity";
	private ListView mListView = null;

	private AddFrinedsAdapter adapter;
	private List<MyFriendsEntity> list;

	private int pageNum = 1;
	/**
	 * Paging direction read by commonRequest: 0 moves to the next page, 1 resets to page 1 and
	 * clears list, and any other value, including the initial -1, changes nothing.
	 */
	private int isUpOrDown = -1;
	private String message;
	private AbPullToRefreshView mAbPullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends_activity);
		initData();
		initView();
	}

	private void initView() {
		LinearLayout goback_ib = (LinearLayout) findViewById(R.id.back_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText("好友添加");

		mAbPullToRefreshView = (AbPullToRefreshView) this.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.addFriendListView);
		adapter = new AddFrinedsAdapter(this, list);
		mListView.setAdapter(adapter);

		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// initData replaces list with a new object, so the fresh list is passed to the
				// adapter explicitly.
				initData();
				refreshAdapter(list);
				view.onHeaderRefreshComplete();
			}
		});

		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				view.onFooterRefreshComplete();
			}
		});
		mListView.setOnItemClickListener(this);
	}

	private void commonRequest() {
		if (isUpOrDown == 0) {
			pageNum++;
		} else if (isUpOrDown == 1) {
			pageNum = 1;
			if (ListUtils.isNotEmpty(list)) {
				list.clear();
			}
		}
	}

	/**
	 * The adapter update is posted to the UI thread, so this can be called from any thread.
	 */
	private void refreshAdapter(final List<MyFriendsEntity> items) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter.refreshAdapter(items);

			}
		});
	}

	private void initData() {
		list = new ArrayList<MyFriendsEntity>();
		for (int i = 0; i < 10; i++) {
			MyFriendsEntity myFriendsEntity = new MyFriendsEntity();
			myFriendsEntity.setImgUrl("http://img1.imgtn.bdimg.com/it/u=2361368355,3995409722&fm=90&gp=0.jpg");
			myFriendsEntity.setName("坦克大战");
			myFriendsEntity.setSeayContent("欢迎大家和我一起来玩坦克大战欢迎大家和我一起来玩坦克大战");
			// Of the ten entries, the ones at indices 1, 3, 5 and 7 are marked as existing
			// friends.
			if (i == 1 || i == 3 || i == 5 || i == 7) {
				myFriendsEntity.setFriend(true);
			} else {
				myFriendsEntity.setFriend(false);
			}
			list.add(myFriendsEntity);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
