/*
 * Loads one post by the operationId passed in the intent, using the details endpoint, then fills
 * the theme, time, detail, initiator and phone views and a picture grid. When the post reports it
 * is closed, the sign-up button is disabled. The phone number from the response feeds the dial
 * action. Sharing through OnekeyShare reuses the displayed theme and detail text, with the first
 * picture or a local image. The request runs once from onCreate, after initListener has read the
 * intent extras it needs.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.demo.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.ImageGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName:NearCommonDetailActivity Description: 附近通用详情
 */
public class NearCommonDetailActivity extends BaseActivity implements View.OnClickListener {
    /* view */
    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.theme)
    private TextView theme;// 标题
    @ViewInject(R.id.fqtime)
    private TextView time;// 时间
    @ViewInject(R.id.oprateDetail)
    private TextView detail;// 详情
    @ViewInject(R.id.fqr)
    private TextView fqr;// 发起人
    @ViewInject(R.id.phone)
    private TextView phoneTxt; // 拨打电话
    @ViewInject(R.id.signUpBtn)
    private Button signUpBtn;// 我要加入
    @ViewInject(R.id.acDetailGv)
    private GridView acDetailGv;
    @ViewInject(R.id.wy_call)
    private ImageButton callBtn;
    private LodingWaitUtil lodUtil;
    @ViewInject(R.id.right_btn)
    private ImageButton shareBtn;

    /**
     * Grid adapter over picList; the response appends paths to picList and then calls setList.
     */
    private ImageGridViewAdapter imageGridViewAdapter;
    private List<String> picList = new ArrayList<String>();
    /**
     * Key sent to the details endpoint, taken from the "id" extra.
     */
    private String operationId;
    /**
     * Creation time passed by the list screen; it is shown as the publish time instead of a value
     * from the response.
     */
    private String createTime;
    private int houseType;
    /**
     * Set only by a successful response and used to prefill the dialer.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.house_particulars);
        ViewUtils.inject(this);
        lodUtil = new LodingWaitUtil(this);
        initListener();
        sendRequestforNearDetail();
    }

    private void initListener() {
        // Extras must be read here, before the request in onCreate, because the request sends
        // operationId.
        operationId = getIntent().getStringExtra("id");
        createTime = getIntent().getStringExtra("time");
        houseType = getIntent().getIntExtra("HOUSETYPE", 0);
        // Categories 2 through 8 get their label plus "详情" as the title; any other value keeps the
        // title from the layout.
        switch (houseType) {
            case 2:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 3:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 4:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 5:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 6:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 7:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;
            case 8:
                title.setText(Macro.houseType.get(houseType) + "详情");
                break;

            default:
                break;
        }

        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(this);

        callBtn.setOnClickListener(this);

        imageGridViewAdapter = new ImageGridViewAdapter(
                NearCommonDetailActivity.this, picList);
        acDetailGv.setAdapter(imageGridViewAdapter);
    }

    /**
     * 活动详情
     */
    private void sendRequestforNearDetail() {
        RequestParam rp = new RequestParam();
        rp.put("operationId", operationId);
        AbHttpUtil.getInstance(this).post(
                DConfig.getUrl("operation/operationController/details.do"), rp,
                new AbStringHttpResponseListener() {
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
                            if (!StringUtils.isEmpty(content)) {
                                JSONObject jsonObj = new JSONObject(content);
                                int status = jsonObj.optInt("status");
                                if (status == 0) {
                                    JSONObject jsonObject = jsonObj
                                            .optJSONObject("result");
                                    theme.setText(StringUtils.replaceHtmlTag(jsonObject.optString("theme")));
                                    // The time text uses createTime from the intent, not the
                                    // response.
                                    time.setText("发布时间：" + createTime);
                                    detail.setText("详情：\n"
                                            + StringUtils.replaceHtmlTag(jsonObject
                                                    .optString("oprateDetail")));
                                    phone = jsonObject.optString("telephone");
                                    phoneTxt.setText(phone);
                                    String petname = jsonObject
                                            .optString("petname");
                                    // Initiator name: petname is preferred; when it is empty or
                                    // the literal text "null", realName is used, and a realName of
                                    // "null" shows as empty. Example: both are "null", giving
                                    // "发起人：" with nothing after it.
                                    if (StringUtils.isEmpty(petname)
                                            || "null".equals(petname)) {
                                        String s1 = jsonObject.optString(
                                                "realName").equals("null") ? ""
                                                : jsonObject
                                                        .optString("realName");
                                        fqr.setText("发起人：" + s1);
                                    } else {
                                        fqr.setText("发起人：" + petname);
                                    }
                                    // 图片
                                    JSONArray picPathArray = jsonObject
                                            .optJSONArray("picPath");
                                    // Paths are appended to picList, and the grid is made visible
                                    // only when at least one path arrives.
                                    if (picPathArray != null
                                            && picPathArray.length() > 0) {
                                        for (int i = 0; i < picPathArray
                                                .length(); i++) {
                                            picList.add(picPathArray
                                                    .optString(i));
                                        }
                                        imageGridViewAdapter.setList(picList);
                                        acDetailGv.setVisibility(View.VISIBLE);
                                    }

                                    // A temp1 value of 3 marks the post closed: the button is
                                    // relabeled, disabled and given the gray background.
                                    if (jsonObject.optInt("temp1") == 3) {
                                        signUpBtn.setText("已关闭");
                                        signUpBtn.setEnabled(false);
                                        signUpBtn.setBackgroundDrawable(getResources()
                                        .getDrawable(R.drawable.common_gray_btn));
                                    }

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        super.onFailure(statusCode, content, error);
                        ToastUtil.showShort(NearCommonDetailActivity.this,
                                error.getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wy_call:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));// 此处为你需要拨打的号码
                startActivity(intent);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.right_btn:
                // Silent mode with no preset platform, so the user picks the target in the share
                // menu.
                showShare(true, null, false);
                break;
            default:
                break;
        }
    }

    // 设置分享的信息
    private void showShare(boolean silent, String platform,
            boolean captureView) {
        final OnekeyShare oks = new OnekeyShare();
        // Notification icon and app name are used by OnekeyShare for its share progress notice.
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(theme.getText().toString());
        // text是分享文本，所有平台都需要这个字段
        oks.setText(detail.getText().toString());
        // The first picture becomes the share image, appended to the upload base URL. With no
        // pictures, initSharePicPath runs before SHARE_IMAGE is handed over.
        if(picList!=null&&picList.size()>0){
			oks.setImageUrl("http://community.example/admin/mycell/upload"
					+ picList.get(0));
		} else {
			initSharePicPath();
			oks.setImagePath(SHARE_IMAGE);
		}
        // The link is a fixed download page, the same for every post.
        oks.setUrl("http://community.example/admin/mycell/upload/down.htm");
        oks.setSilent(silent);
        // A platform is set only when one is given; null leaves the choice to the share menu.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(this);
    }
}
