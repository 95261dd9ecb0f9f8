/*
 * Shows the tracking steps of one delivery as a list. onCreate sets mInstance and injects the
 * views. It then calls initView, which reads "type" and the PeiSongEntity from the Intent and
 * binds an empty list to GroupWlAdapter. Only after that does it call sendRequestWlList, because
 * the request needs psEntity and the response appends into that same list. Each element of the
 * response's "result" array becomes one GroupWlEntity holding its detail text and send time.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.entity.GroupWlEntity;
import com.mimevia.community.entity.PeiSongEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.GroupWlAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPsWuliuActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static GroupPsWuliuActivity mInstance;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	private LinearLayout back_btn;
	/**
	 * 配送物流
	 */
	@ViewInject(R.id.groupWl)
	private ListView groupWl;
	private GroupWlAdapter ga;
	private List<GroupWlEntity> list;
	private LodingWaitUtil lodUtil;
	private PeiSongEntity psEntity;
	private int type;// 用来标记是那个页面的物流， 1 表示的是 便利店商品 0 表示的是 团购物品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_ps_wl_activity);
		mInstance = this;
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		// initView must run first, because it sets psEntity and the list that the response handler
		// fills.
		initView();
		sendRequestWlList();
	}

	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		psEntity = (PeiSongEntity) getIntent().getSerializableExtra("PSENTITY");
		title.setText("配送详情");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		list = new ArrayList<GroupWlEntity>();
		ga = new GroupWlAdapter(this, list);
		groupWl.setAdapter(ga);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 访问物流列表
	 */
	private void sendRequestWlList() {
		RequestParam rp = new RequestParam();
		// The id comes from the entity passed as "PSENTITY"; if that extra is missing, psEntity is
		// null and this call throws.
		rp.put("distributionId", psEntity.getDistributionId());
		String url;
		if(type ==1){//便利店商品
			url = DConfig.getUrl("goods/goodsDistributionDetailController/list.do");
		}else{//团购
			url = DConfig.getUrl("distribution/distributionDetailController/list.do");
		}
		AbHttpUtil.getInstance(this).post(url, rp, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				lodUtil.showAlertDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				lodUtil.cancelAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (!TextUtils.isEmpty(content)) {
						Log.d("tag", "content:" + content);
						JSONObject jsonObject = new JSONObject(content);
						int status = jsonObject.optInt("status");
						if (status == 0) {
							GroupWlEntity ge = new GroupWlEntity();
							JSONArray jsonArr = jsonObject.optJSONArray("result");
							if (jsonArr != null) {
								// Items are appended to the list the adapter already holds, so
								// running the request again would add the entries a second time
								// rather than replace them.
								for (int i = 0; i < jsonArr.length(); i++) {
									GroupWlEntity entity = new GroupWlEntity();
									JSONObject optJSONObject = jsonArr.optJSONObject(i);
									entity.setContent(optJSONObject.optString("detailInfo"));
									entity.setTime(optJSONObject.optString("sendTime"));
									// Every entry starts with its state set to false.
									entity.setState(false);
									list.add(entity);
								}
								// The refresh runs only when "result" is an array; a missing array
								// leaves the list empty and shows no message.
								ga.refreshList(list);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);

				ToastUtil.showShort(GroupPsWuliuActivity.this, error.getMessage());
			}
		});
	}
}
