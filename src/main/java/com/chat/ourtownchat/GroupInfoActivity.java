/*
 * Shows one chat group's details and lets the user dismiss the group (as owner) or leave it (as
 * member). onCreate reads the group id from the launching intent and fetches the group from the
 * server. On success it fills the name, creator, member count, up to three member avatars and the
 * group icon. It then uses the handler to measure the description and collapse it to two lines
 * with an expand toggle. The menu button opens a bottom popup whose action calls
 * onActionSheetClick, which sends the dismiss or exit request and returns the outcome to the
 * caller as an activity result.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.chat.ourtownchat.view.ActionSheet;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, action-sheet callback and dialog cancel listener, so every
 * button and popup action lands in the methods below.
 */
public class GroupInfoActivity extends Activity implements View.OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener{
    private ImageView imageViewHeader, imageView1, imageView2, imageView3, imageView4;
    private TextView textViewName, textViewGroupUserName, textViewUserCount, textViewInfo, tv_expand;
    /**
     * Stays null until the group fetch succeeds; the menu button checks it so the action sheet
     * cannot open before the data arrives.
     */
    private GroupContact groupContact;
    /**
     * Taken from the "groupId" intent extra and reused for the fetch, the member list screen and
     * the dismiss and exit requests.
     */
    private String groupId;
    private LodingWaitUtil loadUtil;
    
    /**
     * Prefix put before the description; only this prefix's length is colored in the description
     * text.
     */
    private final String jianjie = "简介: ";
    private ArrayList<ImageView> imageViews;
    /**
     * Result codes put under the "groupacticon" extra so the calling activity can tell a dismissed
     * group from one the user left.
     */
    public static final int GroupDismiss = 101;//解散群聊
    public static final int GroupExit = 102;//退出群聊
    
    /**
     * Holds the most recently built popup; its click listeners read this field to dismiss it.
     */
    PopupWindow pop;
    /**
     * Line limit for the collapsed description, also used to decide whether the expand toggle is
     * needed.
     */
    private int MAX = 2;
    /**
     * isExpand tracks whether the description currently shows all lines; hasMesure makes the line
     * measurement run only once.
     */
    private boolean isExpand, hasMesure;
    /**
     * Full line count of the description, measured before the two-line limit is applied and used
     * when expanding.
     */
    private int lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four avatar views are gathered into a list so the response handler can fill them by
        // index, and all start hidden until members are known.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        loadUtil = new LodingWaitUtil(this);
        groupId = getIntent().getStringExtra("groupId");
        findViewById(R.id.headerBack).setOnClickListener(this);
        findViewById(R.id.menuButton).setOnClickListener(this);
        imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
        textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewGroupUserName = (TextView) findViewById(R.id.textViewGroupUserName);
        textViewUserCount = (TextView) findViewById(R.id.textViewUserCount);
        imageView1 = (ImageView) findViewById(R.id.imageViewUser1);
        imageView2 = (ImageView) findViewById(R.id.imageViewUser2);
        imageView3 = (ImageView) findViewById(R.id.imageViewUser3);
        imageView4 = (ImageView) findViewById(R.id.imageViewUser4);
        imageViews = new ArrayList<ImageView>();
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);
        imageView4.setVisibility(View.GONE);
        tv_expand = (TextView) findViewById(R.id.tv_expand);
        tv_expand.setOnClickListener(this);
        
        // The wait dialog is closed in onFinish, which runs after both success and failure, so it
        // does not stay on screen when the request fails.
        loadUtil.showAlertDialog();
        HttpUtil.groupget(this, groupId, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Everything below runs only when the status code does not require a new login.
                if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                        GroupInfoActivity.this)) {
                    Response result = new Response(response);
                    Log.i("response", "" + response);
                    if (result.success) {
                        try {
                            groupContact = new GroupContact(response.getJSONObject("group"));
                            SpannableStringBuilder style=new SpannableStringBuilder(jianjie + groupContact.description);   
                            // The span covers indexes 0 to the prefix length, so only the prefix
                            // is colored and the group description keeps the default color.
                            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0078E5")),0,jianjie.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
                            textViewInfo.setText(style); 
                            
                            // Measurement is deferred to the handler because the line count is
                            // only reliable once the new text has been laid out.
                            handler.sendEmptyMessage(1);
                            
                            textViewName.setText(groupContact.name);
                            textViewGroupUserName.setText(groupContact.creator);
                            // The total is shown only when the member list is non-empty; with no
                            // members the count text is cleared instead.
                            if (groupContact.members != null && groupContact.members.size() > 0) {
                                textViewUserCount.setText("" + groupContact.total);
                                int imageViewsSize = groupContact.members.size();
                                // At most three avatars are filled, so the fourth view stays
                                // hidden: with 5 members the first three are shown, with 2 members
                                // only the first two.
                                if (imageViewsSize > 3) {
                                    imageViewsSize = 3;
                                }
                                for (int i = 0; i < imageViewsSize; i++) {
                                    ImageView imageView = imageViews.get(i);
                                    imageView.setVisibility(View.VISIBLE);
                                    ChatContact chatContact = groupContact.members.get(i);
                                    ImageLoader
                                            .getInstance()
                                            .displayImage(
                                                    com.mimevia.community.app.DConfig.F_PHOTO_URL + chatContact.headUrl,
                                                    imageView);
                                }
                            } else {
                                textViewUserCount.setText("");
                            }
                            // Both avatar and icon URLs are built by appending the server-supplied
                            // path to the configured photo base URL.
                            ImageLoader
                            .getInstance()
                            .displayImage(
                                    com.mimevia.community.app.DConfig.F_PHOTO_URL + groupContact.icon,
                                    imageViewHeader);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showFailure(GroupInfoActivity.this, result.message);
                    }
                }
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers,
                    Throwable throwable, org.json.JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                        GroupInfoActivity.this)) {
                }
            };
            
            

            // Runs after either callback, so the wait dialog closes in every outcome.
            public void onFinish() {
                super.onFinish();
                loadUtil.cancelAlertDialog();
            };

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.headerBack:
            finish();
            break;
        case R.id.relativeLayout3:
            // Opens the member list for this group only when the group has at least one member.
            if(groupContact.members != null && groupContact.members.size() > 0){
                Intent intent = new Intent(this, MyContactActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("name", "群成员");
                intent.putExtra("type", MyContactActivity.MYGROUDS_FRIENDS);
                startActivity(intent);
            }
            break;
        case R.id.menuButton:
            if (groupContact != null) {
                showActionSheet();
            }
            break;
        case R.id.tv_expand:
			// Switches between the full measured line count and the two-line limit and swaps the
			// toggle label to match; for a 5-line description this alternates between 5 and 2
			// lines.
			if(!isExpand){
				textViewInfo.setMaxLines(lines);
				tv_expand.setText("[收起]");
			}else{
				textViewInfo.setMaxLines(MAX);
				tv_expand.setText("[展开]");
			}
			isExpand = !isExpand;
			break;
        default:
            break;
        }
    }
    
    /**
     * Each message registers a pre-draw listener on the description, which runs after layout and
     * before drawing, when getLineCount reflects the wrapped text.
     */
    private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			ViewTreeObserver vto = textViewInfo.getViewTreeObserver();	 
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener stays registered and fires before every draw, so this flag
					// limits the measuring and collapsing to the first pass.
					if(!hasMesure){
						lines = textViewInfo.getLineCount();
						Log.d("tag", "lines:" + lines);
						// The full count is read before the limit is applied; reading it
						// afterwards would return at most 2.
						textViewInfo.setMaxLines(MAX);
						textViewInfo.setEllipsize(TextUtils.TruncateAt.END);
						hasMesure=true; // 防止重复调用；
						// The expand toggle appears only when the text is longer than the limit,
						// e.g. 3 or more lines; a 1- or 2-line description shows no toggle.
						if(lines > MAX)
							tv_expand.setVisibility(View.VISIBLE);
					}
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
			
		};
	};
    
    /*==
     *弹出actionsheet 
     */
    public void showActionSheet() {
		// The owner flag picks the popup variant: owners get the layout's default title text,
		// members get the exit text.
		if (groupContact.owner) {
			showCommentPop(1);
		}else {
			showCommentPop(0);
		}
    }
    
    
    /*===显示底部弹窗===*/
	@SuppressWarnings("deprecation")
	private void showCommentPop(int which) {
		// A new popup is built on each call, so the latest one replaces the field's previous
		// value.
		View view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.actionsheet, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		TextView mContent = (TextView) view.findViewById(R.id.title);
		TextView mCancel = (TextView) view.findViewById(R.id.cancel);
		
		// 设置内容
		if (which == 0) {
			// Only the member variant changes the title; with which set to 1 the text from the
			// layout is kept.
			mContent.setText("退出该群");
		}
		
		// The title acts as the single action: it closes the popup and then runs action 0, whose
		// meaning depends on the owner flag.
		mContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				
				onActionSheetClick(0);
			}
		});
		
		// Cancel only closes the popup and sends no request.
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		});

		// pop弹窗
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			// A freshly built popup is not yet showing, so it is anchored full width at the bottom
			// of the main view.
			pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
	}
    
    @Override
    public void onActionSheetClick(int whichButton) {
        switch (whichButton) {
        // -1 means no choice was made and does nothing; every other value runs the dismiss or exit
        // request.
        case -1:
            break;
        default: // 0
            // Owners dismiss the whole group; anyone else only leaves it.
            if (groupContact.owner) {//解散群聊
                loadUtil.showAlertDialog();
                HttpUtil.groupdismiss(this, groupId, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                                GroupInfoActivity.this)) {
                            Response result = new Response(response);
                            Log.i("response", "" + response);
                            if (result.success) {
                            	Intent intent = new Intent();
                            	// On success the result carries GroupDismiss with RESULT_OK and
                            	// the screen closes; a failed response keeps it open and shows the
                            	// server message.
                            	intent.putExtra("groupacticon", GroupDismiss);
                				setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showFailure(GroupInfoActivity.this, result.message);
                            }
                        }
                    }

                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                            Throwable throwable, org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                                GroupInfoActivity.this)) {
                        }
                    };

                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    };

                });

            } else {//退出群聊：群成员退出
                // Same flow as the dismiss branch, but it calls the exit endpoint and reports
                // GroupExit.
                loadUtil.showAlertDialog();
                HttpUtil.groupexit(this, groupId, new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                                GroupInfoActivity.this)) {
                            Response result = new Response(response);
                            Log.i("response", "" + response);
                            if (result.success) {
                            	Intent intent = new Intent();
                            	intent.putExtra("groupacticon", GroupExit);
                				setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showFailure(GroupInfoActivity.this, result.message);
                            }
                        }
                    }

                    public void onFailure(int statusCode, org.apache.http.Header[] headers,
                            Throwable throwable, org.json.JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null,
                                GroupInfoActivity.this)) {
                        }
                    };

                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    };

                });
            }
            break;
        }
    }

    /**
     * Cancelling a dialog needs no cleanup here, so the callback does nothing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
