/*
 * Shows one of several contact lists, chosen by the "type" extra: friends, the user's groups, or
 * the members of the group given in "groupId". refreshData fetches the list through HttpUtil and
 * puts it in a new ChatUserAdapter; the click, context-menu and long-click handlers all read items
 * from that shared adapter and branch on the shared type field. A tap opens ChatActivity for a
 * friend or a group, and removals run only after a confirmation dialog and a successful server
 * reply. The list reloads when the relation broadcast arrives and after a group is created, and
 * loadUtil must exist before refreshData runs, because refreshData shows it at once.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.adapter.ChatUserAdapter;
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
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.widget.SpinerAdapter;
import com.mimevia.community.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, list taps, spinner picks and long presses, so
 * it has two onItemClick overloads: the AdapterView one receives list taps and the int one
 * receives spinner selections.
 */
public class MyContactActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SpinerAdapter.IOnItemSelectListener, AdapterView.OnItemLongClickListener {
    /**
     * These codes travel in the "type" extra, both into this activity and on to
     * AddContactActivity, and every handler below branches on them.
     */
    public static final int MYFRIENDS = 1;
    public static final int MYGROUDS = 2;
    public static final int MYGROUDS_FRIENDS = 3;//群好友
    public static final int SEARCH_GROUDS = 4;
    /**
     * Set only by the spinner callback, which accepts just 0 or 1.
     */
    private int position = 0;
    /**
     * Spinner labels, indexed by the position the spinner reports.
     */
    private List<String> popList = new ArrayList<String>();
    private ListView listView;
    /**
     * Read in onItemLongClick, where its user id is compared with the group owner's id.
     */
    private SharePreferenceUtil spData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycontact);
        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");

        // Must be assigned before refreshData at the end of onCreate, since that call shows the
        // wait dialog immediately.
        loadUtil = new LodingWaitUtil(this);

        Intent intent = getIntent();
        // A missing extra falls back to the friends list, and groupId stays null unless the caller
        // supplies one.
        type = intent.getIntExtra("type", MYFRIENDS);
        groupId = intent.getStringExtra("groupId");
        String nameStr = intent.getStringExtra("name");

        findViewById(R.id.headerBack).setOnClickListener(this);
        findViewById(R.id.addFriendButton).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        name = (TextView) findViewById(R.id.name);
        name.setText(nameStr);
        listView.setOnItemClickListener(this);
        // The empty view stays visible until a successful fetch sets an adapter that has items.
        listView.setEmptyView(findViewById(R.id.empty));

        listView.setOnItemLongClickListener(this);
        // The list opens a context menu on a long press only when onItemLongClick returns false,
        // which happens in every view except group members.
        registerForContextMenu(listView);

        findViewById(R.id.btn_search).setOnClickListener(this);

        receiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.chat.ourtownchat.RelationAcceptNewMessageBroadcastAction");
        // With priority 5 this receiver sits in a fixed order for ordered broadcasts, and because
        // onReceive aborts, receivers of lower priority do not get the broadcast.
        intentFilter.setPriority(5);
        registerReceiver(receiver, intentFilter);

        // Initial load, for whichever list the type selects.
        refreshData();
    }

    private LodingWaitUtil loadUtil;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBack:
                finish();
                break;
            case R.id.name:
                showSpinWindow();
                break;
            // What the add button does depends on the type: friends and group members open
            // AddContactActivity with their own type, and any other type shows a small menu to
            // create a group or search topics.
            case R.id.addFriendButton:
                if (type == MYFRIENDS) {
                    Intent intent = new Intent(this, AddContactActivity.class);
                    intent.putExtra("type", MYFRIENDS);
                    intent.putExtra("name", "好友添加");
                    startActivity(intent);
                } else if (type == MYGROUDS_FRIENDS) {
                    Intent intent = new Intent(this, AddContactActivity.class);
                    intent.putExtra("type", MYGROUDS_FRIENDS);
                    // Forwarded so the add screen works against the group whose members are shown
                    // here.
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("name", "好友添加");
                    startActivity(intent);
                } else {
                    final Dialog dialog = new Dialog(this, R.style.MyDialogStyle2);
                    dialog.setContentView(R.layout.chat_menu_layout2);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.findViewById(R.id.tv_create).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(MyContactActivity.this, CreatMyGroupActivity.class);
                            // Request 103 makes onActivityResult reload the list, so the new group
                            // appears.
                            startActivityForResult(intent, 103);
                        }
                    });
                    dialog.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The menu is dismissed before navigating, so it does not stay open
                            // over the next screen.
                            dialog.dismiss();

                            Intent intent = new Intent(MyContactActivity.this, AddContactActivity.class);
                            intent.putExtra("type", SEARCH_GROUDS);
                            intent.putExtra("name", "话题搜索");
                            startActivity(intent);

                        }
                    });
                    dialog.show();
                }
                break;
            // The search button always opens topic search, whatever list is shown.
            case R.id.btn_search:
                Intent it = new Intent(this, AddContactActivity.class);
                it.putExtra("type", SEARCH_GROUDS);
                it.putExtra("name", "话题搜索");
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (type == MYFRIENDS) {
            Intent intent = new Intent(MyContactActivity.this, ChatActivity.class);
            ChatContact contact = (ChatContact) adapter.getItem(arg2);
            Bundle bundle = new Bundle();
            bundle.putString("receiver", contact.userId);
            bundle.putString("name", contact.realName);
            intent.putExtras(bundle);
            // Request code 0 has no branch in onActivityResult, so returning from a friend chat
            // changes nothing here.
            startActivityForResult(intent, 0);
        } else if (type == MYGROUDS) {
            Intent intent = new Intent(MyContactActivity.this, ChatActivity.class);
            GroupContact contact = (GroupContact) adapter.getItem(arg2);
            Bundle bundle = new Bundle();
            bundle.putString("receiver", contact.id);
            bundle.putString("name", contact.name);
            // For a group the receiver is the group id, and type 1 in the bundle sets this apart
            // from a friend chat, which passes no type.
            bundle.putInt("type", 1);
            intent.putExtras(bundle);
            // Request 102 lets onActivityResult drop the group if the user dismissed or left it.
            startActivityForResult(intent, 102);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (type == MYFRIENDS) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.myfriend_menu, menu);
        } else if (type == MYGROUDS_FRIENDS) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.mygroup_member_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_friend) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Captured as final, so the callbacks remove the contact chosen when the menu opened,
            // not whatever sits at that position later.
            final ChatContact chatContact = (ChatContact) adapter.getItem(info.position);
            AlertDialog.Builder builder = new AlertDialog.Builder(MyContactActivity.this);
            builder.setMessage("确认移除好友吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Shown before the request and cancelled in onFinish, which the handler calls
                    // after either success or failure.
                    loadUtil.showAlertDialog();
                    HttpUtil.relationremove(MyContactActivity.this, chatContact.userId, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // If needRelogin returns true the handler stops here and leaves the
                            // list untouched.
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                                return;
                            }

                            Response resp = new Response(response);
                            Log.i("response", "" + response);
                            if (resp.success) {
                                adapter.removeChatContact(chatContact);
                            } else {
                                // The server refused, so its own message is shown.
                                ToastUtil.showFailure(MyContactActivity.this, resp.message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A failed request gets a generic failure toast without a message.
                            ToastUtil.showFailure(MyContactActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loadUtil.cancelAlertDialog();
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        } else if (item.getItemId() == R.id.delete_member) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Member removal sends the groupId field together with the member's userId.
            final ChatContact chatContact = (ChatContact) adapter.getItem(info.position);
            AlertDialog.Builder builder = new AlertDialog.Builder(MyContactActivity.this);
            builder.setMessage("确认移除成员吗?");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    loadUtil.showAlertDialog();
                    // Same flow as friend removal, but against the group, so the member row is
                    // removed only when the server confirms.
                    HttpUtil.groupremove(MyContactActivity.this, groupId, chatContact.userId, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                                return;
                            }

                            Response resp = new Response(response);
                            Log.i("response", "" + response);
                            if (resp.success) {
                                adapter.removeChatContact(chatContact);
                            } else {
                                ToastUtil.showFailure(MyContactActivity.this, resp.message);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ToastUtil.showFailure(MyContactActivity.this);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loadUtil.cancelAlertDialog();
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // The result of super is returned even though the removal itself completes later, after
        // the dialog.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled activities change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                // GroupDismiss and GroupExit drop the returned group from the list. Any other code,
                // or a missing extra (read as 0), keeps it.
                int code = data.getIntExtra("groupacticon", 0);
                if (code == GroupInfoActivity.GroupDismiss || code == GroupInfoActivity.GroupExit) {
                    // The id comes from the returned intent, not from the groupId field, which is
                    // empty in the group list view.
                    String groudId = data.getStringExtra("groupId");
                    adapter.removeGroupId(groudId);
                }
            } else if (requestCode == 103) {
                // After a group is created the whole list is fetched again instead of inserting
                // one row.
                refreshData();
            }
        }
    }

    private String groupId;//已加入群的groupId

    /**
     * Fetches the list for the current type and, on success, replaces the adapter with a new one;
     * on failure, relogin or a JSON error, the previous adapter stays in place.
     */
    private void refreshData() {

        // Shown once before the branch; whichever request runs hides it in its onFinish.
        loadUtil.showAlertDialog();

        if (type == MYFRIENDS) {
            HttpUtil.relationlist(MyContactActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                            return;
                        }
                        Response resp = new Response(response);
                        Log.i("response", "" + response);
                        if (resp.success) {
                            JSONArrayParser<ChatContact> jsonParser = new JSONArrayParser<ChatContact>();
                            // A response without a "contacts" array throws JSONException, which is
                            // caught and printed; the list stays as it was and onFinish still
                            // hides the wait dialog.
                            ArrayList<ChatContact> chatContacts = jsonParser.parse(response.getJSONArray("contacts"), ChatContact.class);
                            adapter = new ChatUserAdapter<ChatContact>(MyContactActivity.this, chatContacts);
                            // This branch runs only for MYFRIENDS, so setType(2) is the path
                            // taken.
                            if (type == MYFRIENDS)
                                adapter.setType(2);
                            else
                                adapter.setType(1);
                            listView.setAdapter(adapter);
                        } else {
                            ToastUtil.showFailure(MyContactActivity.this, resp.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Fetch failures only check for relogin; unlike the removal handlers, they
                    // show no toast.
                    if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                        return;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadUtil.cancelAlertDialog();
                }
            });
        } else if (type == MYGROUDS_FRIENDS) {
            // Member lists need the groupId extra that the caller passed in.
            HttpUtil.groupmembers(MyContactActivity.this, groupId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                            return;
                        }
                        Response resp = new Response(response);
                        Log.i("response", "" + response);
                        if (resp.success) {
                            JSONArrayParser<ChatContact> jsonParser = new JSONArrayParser<ChatContact>();
                            // Members are parsed as ChatContact with setType(2), the same as
                            // friends, and the removal and long-click code casts items to that
                            // type.
                            ArrayList<ChatContact> chatContacts = jsonParser.parse(response.getJSONArray("members"), ChatContact.class);
                            adapter = new ChatUserAdapter<ChatContact>(MyContactActivity.this, chatContacts);
                            adapter.setType(2);
                            listView.setAdapter(adapter);
                        } else {
                            ToastUtil.showFailure(MyContactActivity.this, resp.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                        return;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadUtil.cancelAlertDialog();
                }
            });
        } else {
            // This branch takes every type other than 1 and 3, so both MYGROUDS and SEARCH_GROUDS
            // load the group list.
            HttpUtil.grouplist(MyContactActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                            return;
                        }
                        Response resp = new Response(response);
                        Log.i("response", "" + response);
                        if (resp.success) {
                            JSONArrayParser<GroupContact> jsonParser = new JSONArrayParser<GroupContact>();
                            // Groups are parsed as GroupContact, and onItemClick casts items to
                            // that type when it opens a group chat.
                            ArrayList<GroupContact> chatContacts = jsonParser.parse(response.getJSONArray("groups"), GroupContact.class);
                            adapter = new ChatUserAdapter<GroupContact>(MyContactActivity.this, chatContacts);
                            // type is never MYFRIENDS in this branch, so setType(1) runs.
                            if (type == MYFRIENDS)
                                adapter.setType(2);
                            else
                                adapter.setType(1);
                            listView.setAdapter(adapter);
                        } else {
                            ToastUtil.showFailure(MyContactActivity.this, resp.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                        return;
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadUtil.cancelAlertDialog();
                }
            });
        }
    }

    /**
     * Defaults to MYFRIENDS when the extra is missing, and it is fixed for the activity's
     * lifetime.
     */
    private int type;//1:我的好友，2:我的话题交际圈3：群好友，4：话题搜索

    /**
     * Each successful fetch replaces it; the tap, menu, long-click and removal code all read items
     * from the current instance.
     */
    private ChatUserAdapter adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NewMessageBroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so teardown always finishes.
        try {
            unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
    }

    private SpinerPopWindow mSpinerPopWindow;
    private RelativeLayout rl_title;
    private TextView name;
    private SpinerAdapter mAdapter;

    /**
     * Sizes the popup to the title bar's width and drops it below the title bar.
     */
    private void showSpinWindow() {
        mSpinerPopWindow.setWidth(rl_title.getWidth());
        mSpinerPopWindow.showAsDropDown(rl_title);
    }

    @Override
    public void onItemClick(int pos) {
        if (pos < 2) {
            position = pos;
            name.setText(popList.get(pos));
        }
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the list for the current type each time the relation broadcast arrives.
            refreshData();
            abortBroadcast();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (type != MYGROUDS_FRIENDS) {
            return false;
        }
        List<ChatContact> list = adapter.getList();
        String ownerId = null;
        // The first contact flagged as owner decides ownerId; if none is flagged, ownerId stays
        // null and no dialog opens.
        for (ChatContact contact : list) {
            if (contact.owner) {
                ownerId = contact.userId;
                break;
            }
        }
        // The dialog opens only for the owner: with owner id "u1" and a stored user id of "u1" it
        // is shown; with a different stored id nothing is shown, but the click is still consumed.
        if (!TextUtils.isEmpty(ownerId) && TextUtils.equals(ownerId, spData.getUserId())) {//群主

            final Dialog dialog = new Dialog(MyContactActivity.this, R.style.MyDialogStyle2);
            dialog.setContentView(R.layout.chat_menu_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.findViewById(R.id.tv_remove).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // position is the long-clicked row, captured as final in the method signature.
                    remove(position);
                }
            });
            dialog.show();

        }
        // Returns true in the group-member view, so the long click is reported as consumed.
        return true;
    }

    /**
     * Confirms and then removes the member at position from the group; it follows the same
     * request, toast and wait-dialog flow as the delete_member menu item.
     */
    private void remove(int position) {
        final ChatContact chatContact = (ChatContact) adapter.getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(MyContactActivity.this);
        builder.setMessage("确认移除成员吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                loadUtil.showAlertDialog();
                // Sends groupId with the member's userId, and the row disappears only after the
                // server reports success.
                HttpUtil.groupremove(MyContactActivity.this, groupId, chatContact.userId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, MyContactActivity.this)) {
                            return;
                        }

                        Response resp = new Response(response);
                        Log.i("response", "" + response);
                        if (resp.success) {
                            adapter.removeChatContact(chatContact);
                        } else {
                            ToastUtil.showFailure(MyContactActivity.this, resp.message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.showFailure(MyContactActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loadUtil.cancelAlertDialog();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
