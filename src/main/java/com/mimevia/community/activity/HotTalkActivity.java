/*
 * Shows a paged list of posts for the user's house, each with its nested replies, loaded from the
 * list.do endpoint into messageInfoList, which is handed to a HotTalkAdapter. Pull-down refresh,
 * pull-up loading and the title spinner each set the page, clearFlag and onlyMine fields and then
 * call sendGetChatList. Its success callback parses the JSON into entities and advances the page.
 * Tapping a row's reply control opens a bottom popup; a reply sent from it goes to add.do, and the
 * comment the server returns is posted to mHandler, which appends it to that post's children. The
 * publish button starts HotTalkEditActivity, and onActivityResult inserts the entity it hands
 * back.
 */
package com.mimevia.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.chat.ourtownchat.view.PasteEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.MessageInfoEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.HotTalkAdapter;
import com.mimevia.community.widget.SpinerAdapter;
import com.mimevia.community.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title, back and publish views, as the adapter's row callback
 * that opens the reply popup, and as the spinner's selection listener.
 */
public class HotTalkActivity extends BaseActivity implements View.OnClickListener, HotTalkAdapter.MyClickListenner,
        SpinerAdapter.IOnItemSelectListener {

    public static final String TAG = "HotTalkActivity";
    /**
     * These state values serve both as startActivityForResult request codes and as the
     * messageState extra passed to the edit screen.
     */
    public static int STATE_MESSAGE = 1;
    public static int STATE_COMMENT = 2;
    public static int STATE_REPLY = 3;
    public static String MESSAGESTATE = "messageState";
    public static final String TITLE = "title";
    public static final String PARENTID = "parentId";
    /**
     * FB is the message what value for a newly added comment, passed to obtainMessage.
     */
    public static final int FB = 1;
    @ViewInject(R.id.in_list)
    private ListView in_list;
    @ViewInject(R.id.mPullRefreshView)
    private AbPullToRefreshView mAbPullToRefreshView;
    private TextView title_tv;
    private RelativeLayout rl_title;

    public List<MessageInfoEntity> messageInfoList;
    private SharePreferenceUtil spData;
    private LodingWaitUtil lodingUtil;
    /**
     * Next page number to request; it starts at 1 and is only incremented after a reply with
     * status 0.
     */
    private int page = 1;
    /**
     * When true, the next successful list reply replaces the rows instead of appending to them.
     */
    private boolean clearFlag = false;
    // 数据适配器
    public HotTalkAdapter hotTalkAdapter;

    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    PopupWindow pop;
    /**
     * Index of the spinner entry now shown in the title; 0 matches the selection passed to
     * refreshData in initView.
     */
    private int position = 0;
    private List<String> popList = new ArrayList<String>();
    /**
     * When true, list requests also send the current user's id, so only that user's posts come
     * back.
     */
    private boolean onlyMine = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_talk_layout);
        ViewUtils.inject(this);
        // The preference store supplies the cell code sent as houseId, plus the user id and
        // petname used for filtering and replies.
        spData = new SharePreferenceUtil(HotTalkActivity.this, "DATA_MYHOUSE");
        lodingUtil = new LodingWaitUtil(HotTalkActivity.this);
        initView();
        // The first load runs with page 1 and clearFlag false; the list is still empty, so nothing
        // needs clearing.
        sendGetChatList();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText("我型我秀");
        title_tv.setOnClickListener(this);
        LinearLayout goback_ib = (LinearLayout) this.findViewById(R.id.back_btn);
        goback_ib.setVisibility(View.VISIBLE);
        goback_ib.setOnClickListener(this);
        Button rightButton = (Button) this.findViewById(R.id.localBtn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发表");
        rightButton.setOnClickListener(this);
        /**
         * 下拉刷新
         */
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                // Header refresh restarts from page 1 and replaces the rows once the reply
                // arrives.
                clearFlag = true;
                page = 1;
                sendGetChatList();
            }
        });
        mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(AbPullToRefreshView view) {
                // Pull-up normally appends: after page 1 has loaded, page is 2, so clearFlag
                // becomes false and page 2 is added below. If page is still 1 because an earlier
                // load failed, the rows are replaced instead.
                clearFlag = page == 1;
                sendGetChatList();
            }
        });

        // The adapter gets this same list instance, and every later refresh passes it back through
        // refreshAdapter.
        messageInfoList = new ArrayList<MessageInfoEntity>();
        hotTalkAdapter = new HotTalkAdapter(HotTalkActivity.this, messageInfoList, spData, lodingUtil, this);
        in_list.setAdapter(hotTalkAdapter);

        // Order matters: onItemClick treats index 0 as all posts and index 1 as the current user's
        // posts.
        popList.add("我型我秀");
        popList.add("我的我型我秀");
        mAdapter = new SpinerAdapter(this);
        mAdapter.refreshData(popList, 0);
        mAdapter.setTextColor(Color.rgb(0x79, 0x79, 0x79));
        mAdapter.setTextHeight(50);
        mAdapter.setTextSize(18);
        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setAdatper(mAdapter);
        mSpinerPopWindow.setItemListener(this);
        // The title bar gives both the spinner popup's width and its drop-down anchor.
        rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);

    }

    /**
     * @Description: 获取消息列表
     */
    private void sendGetChatList() {
        String url = DConfig.getUrl("showMyself/showMyselfController/list.do");
        RequestParam rq = new RequestParam();
        // The page goes as a string, like every other parameter in this request.
        rq.put("page", Integer.toString(page));
        rq.put("maxResult", Macro.PAGESIZE);
        rq.put("houseId", String.valueOf(spData.getCellCode()));
        if (onlyMine) {
            // The user filter stays on for every request, footer loads included, until item 0 is
            // chosen.
            rq.put("userId", String.valueOf(spData.getUserId()));
        }
        AbHttpUtil.getInstance(this).post(url, rq, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The waiting dialog opened here is closed in onFinish, whether the request
                // succeeds or fails.
                lodingUtil.showAlertDialog();
            }

            // 获取消息列表数据成功的回调
            @Override
            public void onSuccess(int statusCode, String content) {
                if (!StringUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObj = new JSONObject(content);
                        Log.d(TAG, "content:" + content);
                        // optInt gives 0 when the field is absent, so a reply without a status
                        // field takes the success path.
                        int status = jsonObj.optInt("status");
                        String resultMessage = jsonObj.optString("message");

                        if (status == 0) {
                            // Page advances before parsing. After page 1 succeeds, the next footer
                            // load asks for page 2.
                            page++;
                            // clearFlag is set by header refresh and by the spinner, and footer
                            // refresh resets it unless page 1 is still pending. The old rows are
                            // cleared only after a successful reply, so they stay visible until the
                            // new page has arrived.
                            if (clearFlag) {
                                messageInfoList.clear();
                            }

                            JSONArray jsonObjRecords = jsonObj.optJSONArray("result");
                            for (int i = 0; i < jsonObjRecords.length(); i++) {
                                JSONObject jsonObject = jsonObjRecords.optJSONObject(i);
                                MessageInfoEntity parentInfo = new MessageInfoEntity();
                                parentInfo.setCommentId(jsonObject.optString("showMyselfId"));
                                // A post's author id is stored as parentId; sendRequestPlComment
                                // later sends it as the userId of the person being replied to.
                                parentInfo.setParentId(jsonObject.optString("userId"));
                                parentInfo.setParentName(jsonObject.optString("petname"));
                                parentInfo.setParentIcon(jsonObject.optString("headUrl"));
                                parentInfo.setHouseId(jsonObject.optString("houseId"));
                                parentInfo.setParentContent(jsonObject.optString("content"));
                                // The picPath JSON array becomes a string array of image paths for
                                // the post.
                                parentInfo.setParentImg(StringUtils.getJsonToStringArray(jsonObject
                                        .optJSONArray("picPath")));
                                parentInfo.setParentTime(jsonObject.optString("time"));
                                // 评论
                                JSONArray jsonArr = jsonObject.optJSONArray("replyList");
                                List<MessageInfoEntity> childs = new ArrayList<MessageInfoEntity>();
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    JSONObject jsonOb = jsonArr.optJSONObject(j);
                                    // In a reply, the sender's fields (fromId, fromPetname,
                                    // fromHeadUrl) go into the parent fields, and the recipient's
                                    // id, name and icon plus the comment text go into the child
                                    // fields.
                                    MessageInfoEntity childInfo = new MessageInfoEntity();
                                    childInfo.setReplyId(jsonOb.optString("showMyselfCommentId"));
                                    childInfo.setParentId(jsonOb.optString("fromId"));
                                    childInfo.setParentName(jsonOb.optString("fromPetname"));
                                    childInfo.setParentIcon(jsonOb.optString("fromHeadUrl"));
                                    childInfo.setFromShopId("");
                                    childInfo.setChildId(jsonOb.optString("userId"));
                                    childInfo.setChildName(jsonOb.optString("petname"));
                                    childInfo.setChildIcon(jsonOb.optString("toHeadUrl"));
                                    childInfo.setChildContent(jsonOb.optString("commentContent"));
                                    childInfo.setChildImg(StringUtils.getJsonToStringArray(jsonOb
                                            .optJSONArray("picPath")));
                                    childInfo.setChildTime(jsonOb.optString("commentTime"));
                                    childInfo.setToShopId("");
                                    childs.add(childInfo);
                                }
                                parentInfo.setChilds(childs);

                                messageInfoList.add(parentInfo);
                            }

                            // The adapter is refreshed once after every post is added, not once
                            // per row.
                            hotTalkAdapter.refreshAdapter(messageInfoList);

                        } else {
                            showToast(resultMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(e.getMessage());
                    }
                }
            }

            // 获取消息列表数据失败的回调
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Transport failures only show a toast. Page and clearFlag stay as they were, so
                // the next attempt asks for the same page.
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lodingUtil.cancelAlertDialog();
                // Both indicators are completed, because this callback cannot tell whether the
                // header or the footer started the request.
                mAbPullToRefreshView.onHeaderRefreshComplete();
                mAbPullToRefreshView.onFooterRefreshComplete();
            }

        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title:
                showSpinWindow();
                break;
            case R.id.back_btn:
                finish();
                break;
            // The publish button opens the editor for a new post, tagged with the current house
            // id.
            case R.id.localBtn:
                Intent intent = new Intent();
                intent.setClass(this, HotTalkEditActivity.class);
                intent.putExtra(TITLE, "留言");
                intent.putExtra(MESSAGESTATE, HotTalkActivity.STATE_MESSAGE);
                intent.putExtra("houseId", String.valueOf(spData.getCellCode()));
                // STATE_MESSAGE as the request code routes the result to the new-post branch of
                // onActivityResult.
                startActivityForResult(intent, STATE_MESSAGE);
                break;
            default:
                break;
        }

    }

    /**
     * EditActivity 停止返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        int parentPostion;
        // Cancelled or failed results fall through with no change to the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == STATE_MESSAGE) {
                // The editor hands back the created post as a serializable entity, which the
                // adapter inserts directly with no reload.
                MessageInfoEntity entity = (MessageInfoEntity) data.getSerializableExtra("entity");
                hotTalkAdapter.addList(entity);
            }
            if (requestCode == STATE_COMMENT) {
                MessageInfoEntity entity = (MessageInfoEntity) data.getSerializableExtra("entity");
                // A missing parentPostion extra defaults to 0, so the comment would go under the
                // first post.
                parentPostion = data.getIntExtra("parentPostion", 0);
                hotTalkAdapter.getChildrenAdapter(parentPostion).addList(entity);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onMyClick(View v, int position) {
        showCommentPop(position);
    }

    private void showCommentPop(final int position) {
        // A fresh popup and input field are built on every tap, and the row position is captured
        // for the send button.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.comment_layout, null);
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        final Button btn = (Button) view.findViewById(R.id.btn_send);
        final PasteEditText edit = (PasteEditText) view.findViewById(R.id.et_sendmessage);
        // Setting a background drawable with outside touch enabled lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        // The popup must be focusable so that the edit field inside it can receive typed input.
        pop.setFocusable(true);
        // Adjust-resize keeps the input bar visible above the soft keyboard.
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is pressed, so it is whatever the user has
                // typed at that moment.
                sendRequestPlComment(edit.getText().toString(), position);
            }
        });
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        }
        popupInputMethodWindow(edit);
    }

    private void popupInputMethodWindow(final PasteEditText edit) {
        // A zero delay still queues the keyboard toggle behind the current work, so it runs after
        // the popup has been attached.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, bringing it up when it is hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    private void sendRequestPlComment(final String contentStr, final int position) {
        // Blank text only shows a toast; no request is sent and the popup stays open.
        if (StringUtils.isEmpty(contentStr)) {
            ToastUtil.showShort(getBaseContext(), "发送信息为空！");
        } else {
            // The post is looked up by its row index at send time, and that same index goes back
            // to the handler on success.
            MessageInfoEntity messageInfoEntity = messageInfoList.get(position);
            RequestParam rp = new RequestParam();
            rp.put("showMyselfId", messageInfoEntity.getCommentId());
            rp.put("houseId", messageInfoEntity.getHouseId());
            // The sender's id and petname come from preferences, and the recipient is the post's
            // author.
            rp.put("fromId", spData.getUserId());
            rp.put("fromPetname", spData.getPetname());
            rp.put("userId", messageInfoEntity.getParentId());
            rp.put("petname", messageInfoEntity.getParentName());
            rp.put("commentContent", contentStr);
            rp.put("upload", "");
            String url = DConfig.getUrl("showMyself/showMyselfCommentController/add.do");
            AbHttpUtil.getInstance(HotTalkActivity.this).post(url, rp, new AbStringHttpResponseListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    lodingUtil.showAlertDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    lodingUtil.cancelAlertDialog();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    Log.i(TAG, "Get 请求返回成功JSON值: " + content);
                    if (!StringUtils.isEmpty(content)) {
                        try {
                            JSONObject jsonObj = new JSONObject(content);
                            int status = jsonObj.optInt("status");
                            String resultMessage = jsonObj.optString("message");

                            if (status == 0) {
                                // The popup closes only on status 0, so the typed text survives a
                                // rejected or failed send.
                                if (pop != null && pop.isShowing()) {
                                    pop.dismiss();
                                }
                                // An empty result still closes the popup but adds nothing to the
                                // list. A result that is not a JSON object makes getJSONObject
                                // throw, and the catch shows the exception message.
                                String result = jsonObj.optString("result");
                                if (!StringUtils.isEmpty(result)) {
                                    JSONObject jsonObjRes = jsonObj.getJSONObject("result");
                                    MessageInfoEntity messageInfo = new MessageInfoEntity();

                                    messageInfo.setReplyId(jsonObjRes.optString("showMyselfCommentId"));
                                    messageInfo.setParentId(jsonObjRes.optString("fromId"));
                                    messageInfo.setParentName(jsonObjRes.optString("fromPetname"));
                                    messageInfo.setParentIcon(jsonObjRes.optString("fromHeadUrl"));
                                    messageInfo.setFromShopId("");
                                    messageInfo.setChildId(jsonObjRes.optString("userId"));
                                    messageInfo.setChildName(jsonObjRes.optString("petname"));
                                    messageInfo.setChildIcon(jsonObjRes.optString("toHeadUrl"));
                                    messageInfo.setChildContent(jsonObjRes.optString("commentContent"));
                                    messageInfo.setChildImg(StringUtils.getJsonToStringArray(jsonObjRes
                                            .optJSONArray("picPath")));
                                    messageInfo.setChildTime(jsonObjRes.optString("commentTime"));
                                    messageInfo.setToShopId("");
                                    // The what value is FB. arg1 carries the row index, so
                                    // handleMessage appends the reply to the post at that index.
                                    mHandler.obtainMessage(FB, position, 0, messageInfo).sendToTarget();
                                }
                            } else {
                                showToast(resultMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {
                    showToast(error.getMessage());
                }

            });
        }
    }

    /**
     * Created during activity construction, this Handler uses the main thread's looper, so
     * handleMessage runs on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FB:
                    // 将新评论加入对应留言的评论列表并刷新
                    messageInfoList.get(msg.arg1).getChilds().add((MessageInfoEntity) msg.obj);
                    hotTalkAdapter.refreshAdapter(messageInfoList);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示spinner窗口
     */
    private void showSpinWindow() {
        // Matching the title bar's width makes the spinner drop-down line up under the whole title
        // bar.
        mSpinerPopWindow.setWidth(rl_title.getWidth());
        mSpinerPopWindow.showAsDropDown(rl_title);
    }

    @Override
    public void onItemClick(int pos) {

        // Choosing the entry already shown does nothing, which avoids reloading the same list.
        if (position != pos) {
            // Only the two entries in popList are accepted; selecting one resets to page 1 and
            // replaces the rows with the chosen list.
            if (pos < 2) {
                position = pos;
                title_tv.setText(popList.get(pos));
                clearFlag = true;
                // Index 1 turns on the user filter; index 0 turns it off, so all posts for the
                // house are requested.
                onlyMine = pos == 1;
                page = 1;
                sendGetChatList();
            }
        }
    }
}
