/*
 * Collects a star rating and a text comment for one delivery and posts them to one of two server
 * endpoints, chosen by the "type" extra. onCreate reads the delivery id and list position from the
 * launching Intent. A submit click validates both inputs before sendRequestForInsertEvalute builds
 * the request. On a zero status the activity returns RESULT_OK carrying the same position, so the
 * caller can update that row, and then finishes.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPSEvaluateActivity extends BaseActivity implements View.OnClickListener{
	//脚标指示，用来判断订单状态，进而改变item内容
	private int position;
	private LodingWaitUtil lodUtil;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.back_btn)
	LinearLayout back_btn;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.evalute)
	private EditText contentTxt;//内容框
	private String distributionId;//获取到的 配送Id号
	
	@ViewInject(R.id.evaluteSubmit)
	private TextView evaluteSubmit;
	/**
	 * Selects the endpoint: 1 posts to the goods comment controller, and any other value
	 * (including the default 0 when the extra is absent) posts to the distribution comment
	 * controller.
	 */
	private int type;
	private SharePreferenceUtil spData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_activity);
		ViewUtils.inject(this);
		lodUtil = new LodingWaitUtil(this);
		// The preferences file supplies the real name that is sent as distributionUserName.
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		distributionId = getIntent().getStringExtra("distributionId");
		position = getIntent().getIntExtra("position",0);
		initView();
	}
	
	private void initView(){
		type = getIntent().getIntExtra("type", 0);
		title.setText("配送评价");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		evaluteSubmit.setOnClickListener(this);
	}
	/**
	 * 访问网络，添加评论
	 * @param content
	 * @param level
	 */
	private void sendRequestForInsertEvalute(String content,String level){
		RequestParam rp = new RequestParam();
		rp.put("distributionId", distributionId);
		rp.put("distributionContent", content);
		rp.put("starLevel", level);
		rp.put("distributionUserName",spData.getRealName());
		String url;
		//如果是商品配送
		if(type == 1){
			url =DConfig.getUrl("goods/goodsDistributionCommentController/add.do");
		}else{//如果是团购配送
			url =DConfig.getUrl("distribution/distributionCommentController/add.do");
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
			public void onSuccess(int statusCode, final String content) {
				super.onSuccess(statusCode, content);
				try {
					// An empty body is ignored silently: no toast, no result, and the activity
					// stays open.
					if(!TextUtils.isEmpty(content)){
						JSONObject jsonObject = new JSONObject(content);
						// optInt returns 0 when "status" is missing, so a body without that key is
						// treated as success.
						int status = jsonObject.optInt("status");
						if(status==0){
							String msg = jsonObject.optString("message");
							ToastUtil.showShort(GroupPSEvaluateActivity.this, msg);
							Intent intent =new Intent();
							// Echoes back the position received in onCreate so the caller knows
							// which row was evaluated.
							intent.putExtra("position", position);
							setResult(RESULT_OK,intent);
							finish();
						}else{
							ToastUtil.showShort(GroupPSEvaluateActivity.this, "评价失败！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				
				ToastUtil.showShort(GroupPSEvaluateActivity.this, error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.evaluteSubmit:
			String content = contentTxt.getText().toString();
			// getRating returns a float, so its string form always has a decimal point (3 stars
			// gives "3.0"), and that text is sent as starLevel.
			String rating = String.valueOf(new Float(ratingBar.getRating()));
			// No stars selected yields "0.0", which is rejected here; the rating is validated
			// before the content, so only the first missing input is reported.
			if (StringUtils.isEmpty(rating)||"0.0".equals(rating)) {
				this.showToast("请输入评价星级！");
			}else{
				if (StringUtils.isEmpty(content)) {
					this.showToast("请输入评价内容！");
				}else{
					sendRequestForInsertEvalute(content,rating);
				}
			}
			break;

		default:
			break;
		}
	}
}
