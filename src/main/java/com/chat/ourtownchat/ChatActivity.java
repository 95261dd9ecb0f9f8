/*
 * Runs one conversation with a person or a topic group, and everything it shows comes from the
 * local message table. On create it reads the newest page from DbService and registers for
 * new-message broadcasts. Each matching broadcast, and each resume, appends rows newer than the
 * last shown one, while scrolling to the top reads the page before the oldest shown row. Outgoing
 * text, images and voice are saved and shown first, then posted over HTTP, and the saved row's
 * status is updated from the reply. Resume and pause tell ChatWebSocketService which conversation
 * is on screen.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.ourtownchat.adapter.MessageAdapter;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.CommonUtils;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.FileUtils;
import com.chat.ourtownchat.util.SocketMessageUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimevia.community.R;
import com.mimevia.community.utils.record.RecordUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 与好友或话题群（type为1）的聊天。extras: receiver 对方userId或群id, name 标题, type。
 * 历史消息从本地库分页读取，新消息由ChatWebSocketService保存后广播通知；文字、图片、语音经HTTP发送
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_GROUP_INFO = 1;
    private static final int REQUEST_CAMERA = 18;
    private static final int REQUEST_LOCAL = 19;

    private String receiver;// 对方userId或群id
    private boolean isGroup;
    private String me;
    private ListView listView;
    private EditText editText;
    private MessageAdapter adapter;
    /**
     * Cleared once a database read returns fewer than pageCount rows, which stops the top-of-list
     * loader.
     */
    private boolean hasMore = true;
    private RecordUtil recordUtil;
    /**
     * File the camera app writes to. It goes into the saved instance state because the activity
     * can be recreated while the camera runs.
     */
    private String cameraPath;
    private NewMessageBroadcastReceiver newMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        Bundle extras = getIntent().getExtras();
        receiver = extras.getString("receiver");
        // Any type other than 1 is a one-to-one chat with the user in receiver.
        isGroup = extras.getInt("type") == 1;
        me = AccountUtil.getUserId(this);
        ((TextView) findViewById(R.id.name)).setText(extras.getString("name"));

        findViewById(R.id.headerBack).setOnClickListener(this);
        View groupButton = findViewById(R.id.container_to_group);
        groupButton.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        groupButton.setOnClickListener(this);
        findViewById(R.id.btn_set_mode_voice).setOnClickListener(this);
        findViewById(R.id.btn_set_mode_keyboard).setOnClickListener(this);
        findViewById(R.id.btn_set_mode_image).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_press_to_speak).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onSpeakTouch(event);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter(this, new ArrayList<SocketMessage>());
        listView.setAdapter(adapter);
        // 滑到顶部时加载更早的一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Waits for scrolling to stop on the first row, so a fling to the top reads one
                // page rather than one per scroll event.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && hasMore) {
                    loadOlder();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Fills the list with the most recent page before scrolling to the last row.
        loadOlder();
        listView.setSelection(adapter.getCount() - 1);

        newMessageReceiver = new NewMessageBroadcastReceiver();
        // Registered from create to destroy, so messages arriving while the screen is paused still
        // reach loadNew.
        registerReceiver(newMessageReceiver, new IntentFilter(SocketMessageUtil.NewMessageBroadcastAction));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 告诉服务当前会话，不再为它弹通知
        announceCurrentChat(receiver);
        // Picks up rows saved while another screen was in front, asking only for timestamps later
        // than the adapter's last one.
        loadNew();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the current conversation lets its notifications resume while this screen is
        // hidden.
        announceCurrentChat(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("cameraPath", cameraPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the receiver extra, which is null when no conversation is on screen.
     */
    private void announceCurrentChat(String current) {
        Intent intent = new Intent(ChatWebSocketService.CurrentChatBroadcastAction);
        intent.putExtra("receiver", current);
        sendBroadcast(intent);
    }

    private void loadOlder() {
        // Reads up to pageCount rows older than the first shown timestamp, returned oldest first.
        List<SocketMessage> older = DbService.getInstance(this).getChatMessages(me, receiver, isGroup,
                adapter.getFirstTime(), true);
        // A short page means the start of the conversation was reached. With pageCount 20, reading
        // 7 rows clears hasMore.
        hasMore = older.size() >= HttpUtil.pageCount;
        if (older.size() > 0) {
            adapter.insertDataInEnd(false, older);
            listView.setSelection(older.size() - 1);
        }
    }

    private void loadNew() {
        // Reads every row after the last shown timestamp, oldest first, with no page limit.
        List<SocketMessage> list = DbService.getInstance(this).getChatMessages(me, receiver, isGroup,
                adapter.getLastTime(), false);
        if (list.size() > 0) {
            adapter.insertDataInEnd(true, list);
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBack:
                finish();
                break;
            case R.id.container_to_group:
                Intent intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra("groupId", receiver);
                startActivityForResult(intent, REQUEST_GROUP_INFO);
                break;
            case R.id.btn_set_mode_voice:
                // Hides the keyboard because the text box is hidden in voice mode.
                setVoiceMode(true);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                break;
            case R.id.btn_set_mode_keyboard:
                setVoiceMode(false);
                break;
            case R.id.btn_set_mode_image:
                PopupMenu menu = new PopupMenu(this, v);
                menu.inflate(R.menu.selectpic_list);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.select_pic_camera) {
                            selectPicFromCamera();
                        } else {
                            selectPicFromLocal();
                        }
                        return true;
                    }
                });
                menu.show();
                break;
            case R.id.btn_send:
                String text = editText.getText().toString();
                // Whitespace-only text is not sent; any other text is sent untrimmed.
                if (!TextUtils.isEmpty(text.trim())) {
                    editText.setText("");
                    sendMessage("message", text);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Voice mode replaces the text box and send button with the hold-to-talk button, and the voice
     * button with the keyboard button.
     */
    private void setVoiceMode(boolean voice) {
        findViewById(R.id.btn_set_mode_voice).setVisibility(voice ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(voice ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_press_to_speak).setVisibility(voice ? View.VISIBLE : View.GONE);
        findViewById(R.id.edittext_layout).setVisibility(voice ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_send).setVisibility(voice ? View.GONE : View.VISIBLE);
    }

    /**
     * 按住说话，松开发送
     */
    private boolean onSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN makes Android stop delivering this gesture's move
                // and up events, so no recorder is created.
                if (!CommonUtils.isExitsSdcard()) {
                    Toast.makeText(this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // 每次录音用新的文件
                recordUtil = new RecordUtil(this);
                recordUtil.actionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordUtil.actionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Sends only when actionUp reports success and the file was really written.
                if (recordUtil.actionUp(event) && new File(recordUtil.getFilePath()).exists()) {
                    sendMessage("voice", recordUtil.getFilePath());
                }
                break;
            default:
                break;
        }
        // true keeps the rest of the gesture's events coming to this listener.
        return true;
    }

    private void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(this, "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is kept in a field because, when EXTRA_OUTPUT is given, the camera's result
        // intent may not carry the file location.
        cameraPath = FileUtils.getTempPath() + "/" + FileUtils.getTempImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a GET_CONTENT picker for any image type is used; from 19 on, the MediaStore
        // image picker is used.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out of the camera, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_GROUP_INFO) {
            // 群已解散或已退出：把群id交给MyContactActivity，从列表中移除
            data.putExtra("groupId", receiver);
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera can return OK without writing the file, so the file's existence is
            // checked first.
            if (new File(cameraPath).exists()) {
                sendMessage("image", cameraPath);
            }
        } else if (requestCode == REQUEST_LOCAL && data != null && data.getData() != null) {
            // Resolves the picked content uri to a file path; a null path or a missing file shows
            // a toast instead of sending.
            String path = FileUtils.getImageFile(data.getData(), this);
            if (path != null && new File(path).exists()) {
                sendMessage("image", path);
            } else {
                ToastUtil.showToast(this, "找不到图片");
            }
        }
    }

    /**
     * 先保存并显示（发送中），再发给服务器，按结果标为已发送(4)或失败(2)
     */
    private void sendMessage(String type, String content) {
        // A new message keeps status 0, which counts as sending.
        final SocketMessage msg = new SocketMessage();
        msg.setType(type);
        msg.setContent(content);
        msg.setSender(me);
        // Group messages store an empty receiver plus the group id, and direct messages the
        // reverse. This matches the filters in getChatMessages.
        msg.setReceiver(isGroup ? "" : receiver);
        msg.setGroup(isGroup ? receiver : "");
        msg.setFaceOfSender(AccountUtil.getUserFace(this));
        msg.setTimestamp(System.currentTimeMillis());
        // Saved before the request so the row has a local id that setStatus can update. messageId
        // stays null, which the unique column allows for many rows.
        DbService.getInstance(this).saveSocketMessage(msg);
        adapter.insertDataInEnd(true, msg);
        listView.setSelection(adapter.getCount() - 1);
        // The server call takes null for whichever of user or group is unused.
        HttpUtil.messagesend(this, type, content, isGroup ? null : receiver, isGroup ? receiver : null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Starts as failed; only a success reply with no relogin turns it into 4.
                        int status = 2;
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null, ChatActivity.this)) {
                            Response resp = new Response(response);
                            if (resp.success) {
                                status = 4;
                            } else {
                                ToastUtil.showFailure(ChatActivity.this, resp.message);
                            }
                        }
                        setStatus(msg, status);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, null, ChatActivity.this)) {
                            ToastUtil.showFailure(ChatActivity.this);
                        }
                        // Network or server errors mark the message failed. A toast is shown
                        // unless needRelogin took over.
                        setStatus(msg, 2);
                    }
                });
    }

    // 在应答回调里标记（JsonHttpResponseHandler在后台解析JSON，onFinish会先于onSuccess到达）
    private void setStatus(SocketMessage msg, int status) {
        msg.setStatus(status);
        DbService.getInstance(this).updateSocketMessageStatus(msg);
        adapter.refresh();
    }

    /**
     * 本会话有新消息时从本地库读出
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String group = intent.getStringExtra("group");
            // Group chats match the broadcast's group extra. Direct chats need no group and the
            // sender to be the other user. Calling receiver.equals keeps a null group from
            // throwing.
            if (isGroup ? receiver.equals(group) : group == null && receiver.equals(intent.getStringExtra("sender"))) {
                loadNew();
            }
        }
    }
}
