/*
 * Robolectric tests that drive the chat features end to end against the in-process server kept by
 * the base class. User 1 acts through this app's screens and ChatWebSocketService, while user 2
 * posts to the same server over HTTP through a separate SyncHttpClient. A typical test logs in
 * through HttpUtil so the session cookie is saved, may start the service and wait until the
 * server's socket routes list user 1 online, then acts on screens and checks list views,
 * notifications and the server's tables and uploaded files. Screen hops are followed by taking the
 * intent a screen started and launching its target by hand, and activity results are passed back
 * with receiveResult. The service controller sits in a field so the @After method can destroy it.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.chat.ourtownchat.AddContactActivity;
import com.chat.ourtownchat.ChatActivity;
import com.chat.ourtownchat.ChatWebSocketService;
import com.chat.ourtownchat.CreatMyGroupActivity;
import com.chat.ourtownchat.GroupInfoActivity;
import com.chat.ourtownchat.MyContactActivity;
import com.chat.ourtownchat.MyNoticeActivity;
import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.adapter.VoicePlayClickListener;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.FileUtils;
import com.mimevia.community.utils.record.RecordUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mimevia.community.app.DConfig;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.ChatRoutes;

/** The chat jobs: user 1 (张三) on this app, user 2 (李四) on another phone talking to the stand-in directly. */
public class ChatJobsTest extends ScreenTestBase {

    private ServiceController<ChatWebSocketService> service;
    /**
     * User 2's HTTP client, built and logged in by lisi on first use; JUnit makes a new test
     * instance per test, so every test starts with it null. Its own BasicCookieStore keeps user
     * 2's session apart from the app's client.
     */
    private SyncHttpClient lisi;

    @Before
    public void sdCard() {
        // Storage is marked mounted before each test, so code that checks the storage state before
        // saving photos, recordings or downloads finds it usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopService() {
        // Null when a test never built the service.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void serviceSavesMessageAndNotifiesUnlessThatChatIsOpen() throws Exception {
        // Takes the service intent that the welcome screen starts, so the service is created just
        // as the app would launch it.
        Intent start = shadowOf(launch(com.mimevia.community.activity.WelcomActivity.class)).getNextStartedService();
        service = Robolectric.buildService(ChatWebSocketService.class, start).create(); // started before any login
        login();
        // The service was created before any login existed, so this broadcast asks it to reconnect
        // now that a session is saved; the extra passes 1000 under the key connect.
        context().sendBroadcast(new Intent(ChatWebSocketService.ReconnectWebSocketBroadcastAction).putExtra("connect", 1000));
        // Waits until the server's socket routes list user 1 as online, before user 2 sends
        // anything.
        await(() -> chat().online.containsKey("1"));
        lisi("message/send", "type", "message", "content", "晚上一起跑步吗", "receiver", "1");
        final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no chat screen open, the incoming message must raise exactly one notification.
        await(() -> shadowOf(nm).size() == 1);
        // The notification's pending intent is unwrapped to the intent it would fire, which must
        // open the chat with the sender.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("李四", open.getStringExtra("name"));
        // Opening the chat from that intent shows the one message the service has already saved.
        final ListView list = launch(ChatActivity.class, open).findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // Clears the first notification so the final size check counts only what the second
        // message causes.
        nm.cancelAll();
        lisi("message/send", "type", "message", "content", "七点海边见", "receiver", "1");
        await(() -> list.getCount() == 2);
        // With that chat open, the second message reaches the list but adds no notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void serviceDropsTheLoginWhenTheSocketRefusesItsSession() {
        // Saves a login whose session value is the string expired; the test passes once the
        // service has cleared it and AccountUtil no longer reports a login.
        AccountUtil.saveLoginUser(context(), "张三", "/head/1.png", "t1", "expired", "13800000001", "1");
        service = Robolectric.buildService(ChatWebSocketService.class).create();
        await(() -> !AccountUtil.isHasLogin(context()));
    }

    @Test
    public void topicGroupsListSearchAndJoin() throws Exception {
        login();
        // The MYGROUDS type opens the contact screen as the list of topic groups; the server's
        // seeded data gives user 1 three of them.
        MyContactActivity groups = launch(MyContactActivity.class, new Intent().putExtra("type", MyContactActivity.MYGROUDS).putExtra("name", "话题交流"));
        final ListView list = groups.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        assertEquals("幸福小区邻里", ((GroupContact) list.getItemAtPosition(0)).name);
        groups.findViewById(R.id.btn_search).performClick();
        // The search button starts the add screen; searching for a group term gives a single row,
        // and tapping it sends a join request.
        View row = search(launch(AddContactActivity.class, started(groups)), "跑步").findViewById(R.id.linearLayout);
        row.performClick();
        // The row is disabled once the request has been answered, so this wait marks the server's
        // reply.
        await(() -> !row.isEnabled());
        assertEquals("已添加", ((TextView) row.findViewById(R.id.state)).getText().toString());
        // User 2 has no socket open here, so the request sits in the server's offlineMessages
        // table addressed to user 2.
        assertEquals("group_apply", server.first("offlineMessages", "receiver", "2").getString("type"));
    }

    @Test
    public void createTopicGroupWithPicture() throws Exception {
        login();
        MyContactActivity groups = launch(MyContactActivity.class, new Intent().putExtra("type", MyContactActivity.MYGROUDS).putExtra("name", "话题交流"));
        final ListView list = groups.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        groups.findViewById(R.id.addFriendButton).performClick();
        // The add button opens a chooser dialog; its create entry starts the form, and that intent
        // is kept so a result can be returned to the list later.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_create).performClick();
        Intent create = started(groups);
        final CreatMyGroupActivity form = launch(CreatMyGroupActivity.class, create);
        form.findViewById(R.id.commitButton).performClick();
        // Committing with an empty name is refused with a toast.
        assertEquals("话题名称不能为空", toast());
        ((EditText) form.findViewById(R.id.myGroupNameEditText)).setText("读书会");
        ((EditText) form.findViewById(R.id.myGroupInfoEditText)).setText("每月读一本书");
        form.findViewById(R.id.imageButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pic).performClick();
        pickPhoto(form);
        form.findViewById(R.id.commitButton).performClick();
        // The form finishes once the picture upload and the group creation have succeeded.
        await(form::isFinishing);
        // Robolectric does not pass results between activities launched by hand, so the OK result
        // is handed to the list screen, which reloads to four groups.
        shadowOf(groups).receiveResult(create, Activity.RESULT_OK, new Intent());
        await(() -> list.getCount() == 4);
        GroupContact created = (GroupContact) list.getItemAtPosition(3);
        assertEquals("读书会", created.name);
        // The group's icon path is relative; prefixing mycell/upload gives the key under which the
        // server stored the uploaded photo.
        assertTrue(server.files.containsKey("mycell/upload" + created.icon));
    }

    @Test
    public void searchPeopleAndAskToAddOne() throws Exception {
        login();
        // Launched with no extras, the contact screen lists friends.
        MyContactActivity friends = launch(MyContactActivity.class);
        friends.findViewById(R.id.addFriendButton).performClick();
        View row = search(launch(AddContactActivity.class, started(friends)), "李四").findViewById(R.id.linearLayout);
        row.performClick();
        await(() -> !row.isEnabled());
        assertEquals("已添加", ((TextView) row.findViewById(R.id.state)).getText().toString());
        // A friend request to user 2, who is offline, is stored as relation_apply.
        assertEquals("relation_apply", server.first("offlineMessages", "receiver", "2").getString("type"));
    }

    @Test
    public void friendListAndRemoveThroughTheContextMenu() throws Exception {
        // Seeds the friendship before login so that the friend list loads one row.
        befriend();
        login();
        MyContactActivity friends = launch(MyContactActivity.class);
        final ListView list = friends.findViewById(R.id.listView);
        await(() -> list.getCount() == 1);
        assertEquals("李四", ((ChatContact) list.getItemAtPosition(0)).realName);
        // A long press opens an item dialog; its first item asks to remove the friend and the
        // positive button confirms.
        row(list, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 0);
        // Both directed relation rows are removed, so the table ends empty.
        assertEquals(0, server.table("relations").length());
    }

    @Test
    public void noticesAreAcceptedOrRejectedAndLeaveTheList() throws Exception {
        login();
        connect();
        // Three notices of different types reach user 1 over the socket; the wait below checks
        // that all three were stored in the local database.
        lisi("relation/apply", "userId", "1");
        lisi("group/apply", "groupId", "3");
        lisi("group/invite", "groupId", "2", "userId", "1");
        await(() -> DbService.getInstance(context()).getNoticeMessages("1").size() == 3);
        final ListView list = launch(MyNoticeActivity.class).findViewById(R.id.listView);
        // Answering by type keeps the test free of the order in which notices are shown; each
        // answer takes its notice off the list.
        answer(list, "relation_apply", R.id.buttonAgree);
        answer(list, "group_apply", R.id.buttonReject);
        answer(list, "group_invite", R.id.buttonAgree);
        // Agreeing adds a relation row for user 1; after the rejected join group 3 still counts
        // one member, and the accepted invite brings group 2 to two.
        assertEquals(1, server.find("relations", "userId", "1").size());
        assertEquals(1, server.find("groupMembers", "groupId", "3").size());
        assertEquals(2, server.find("groupMembers", "groupId", "2").size());
        // Answered notices are also deleted from the local database.
        assertEquals(0, DbService.getInstance(context()).getNoticeMessages("1").size());
    }

    @Test
    public void chatWithAFriendSendsTextAndShowsTheReply() throws Exception {
        befriend();
        login();
        connect();
        MyContactActivity friends = launch(MyContactActivity.class);
        final ListView contacts = friends.findViewById(R.id.listView);
        await(() -> contacts.getCount() == 1);
        // Clicking the friend starts the chat screen, whose intent is then launched by hand.
        contacts.performItemClick(row(contacts, 0), 0, 0);
        ChatActivity chat = launch(ChatActivity.class, started(friends));
        final ListView list = chat.findViewById(R.id.list);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明早一起跑步吗");
        chat.findViewById(R.id.btn_send).performClick();
        // The message is listed as soon as it is sent; the wait is for its status to reach 4,
        // after which the server must hold the text for offline user 2.
        await(() -> ((SocketMessage) list.getItemAtPosition(0)).getStatus() == 4);
        assertEquals("明早一起跑步吗", server.first("offlineMessages", "receiver", "2").getString("content"));
        lisi("message/send", "type", "message", "content", "好，六点半", "receiver", "1");
        await(() -> list.getCount() == 2);
        // A reply from the other user is drawn in the receiver layout of its row.
        assertEquals("好，六点半", ((TextView) row(list, 1).findViewById(R.id.receiverlayout_chatcontent)).getText().toString());
        // A File value makes lisi upload it as a file part rather than a text field.
        lisi("message/send", "type", "image", "image", new File("src/main/res/drawable/group_icon.png"), "receiver", "1");
        await(() -> list.getCount() == 3);
        ImageView picture = row(list, 2).findViewById(R.id.receiverlayout_sendPicture);
        await(() -> picture.getDrawable() != null); // loaded from the stand-in's upload store
    }

    @Test
    public void chatSendsAPictureAndAVoiceNote() throws Exception {
        login();
        // The chat can be opened straight from receiver and name extras, with no friend list and
        // no socket.
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("receiver", "2").putExtra("name", "李四"));
        chat.findViewById(R.id.btn_set_mode_image).performClick();
        // The image button shows a popup menu; its local-picture item is fired through the
        // listener, which starts the gallery.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.select_pic_local));
        pickPhoto(chat);
        // The picture message's content is the relative path of the uploaded file.
        await(() -> server.find("offlineMessages", "type", "image").size() == 1);
        String picture = server.first("offlineMessages", "type", "image").getString("content");
        assertTrue(server.files.containsKey("mycell/upload" + picture));
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // Pressing the speak button starts a recording into the file that RecordUtil names.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RecordUtil recording = field(chat, "recordUtil");
        // The test writes a short AMR header into the recording file so there are known bytes to
        // upload and compare.
        Files.write(Paths.get(recording.getFilePath()), "#!AMR\n".getBytes());
        // Real time passes between press and release, giving the recording a length of over one
        // second.
        Thread.sleep(1200);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> server.find("offlineMessages", "type", "voice").size() == 1);
        String voice = server.first("offlineMessages", "type", "voice").getString("content");
        // The uploaded voice file must hold exactly the bytes written during the recording.
        assertEquals("#!AMR\n", new String(server.files.get("mycell/upload" + voice)));
    }

    @Test
    public void groupChatCrossesTheSocket() throws Exception {
        login();
        connect();
        MyContactActivity groups = launch(MyContactActivity.class, new Intent().putExtra("type", MyContactActivity.MYGROUDS).putExtra("name", "话题交流"));
        final ListView list = groups.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        // Clicking the first group opens its group chat; user 2 then posts to group 1 and the open
        // chat shows that message.
        list.performItemClick(row(list, 0), 0, 0);
        ChatActivity chat = launch(ChatActivity.class, started(groups));
        final ListView messages = chat.findViewById(R.id.list);
        lisi("message/send", "type", "message", "content", "明天停水，大家备好水", "group", "1");
        await(() -> messages.getCount() == 1);
        assertEquals("明天停水，大家备好水", ((SocketMessage) messages.getItemAtPosition(0)).getContent());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到，谢谢");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> server.find("offlineMessages", "group", "1").size() == 1);
        // User 1's reply to the group is stored for user 2, the other member, with the group id
        // kept on the row.
        assertEquals("2", server.first("offlineMessages", "group", "1").getString("receiver"));
    }

    @Test
    public void ownerDismissesTheGroupFromItsChatAndTheListDropsIt() throws Exception {
        login();
        MyContactActivity groups = launch(MyContactActivity.class, new Intent().putExtra("type", MyContactActivity.MYGROUDS).putExtra("name", "话题交流"));
        final ListView list = groups.findViewById(R.id.listView);
        await(() -> list.getCount() == 3);
        list.performItemClick(row(list, 0), 0, 0);
        Intent toChat = started(groups);
        ChatActivity chat = launch(ChatActivity.class, toChat);
        // The header opens the info screen for this chat's group.
        chat.findViewById(R.id.container_to_group).performClick();
        Intent toInfo = started(chat);
        final GroupInfoActivity info = launch(GroupInfoActivity.class, toInfo);
        await(() -> "幸福小区邻里".equals(text(info, R.id.textViewName)));
        info.findViewById(R.id.menuButton).performClick();
        // The menu button shows a popup window; for the group's owner its entry dismisses the
        // group.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("解散该群", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.title).performClick();
        await(info::isFinishing);
        // Results are passed back by hand along the chain: from info to the chat, which then
        // finishes, and from the chat to the list, which drops the group at once.
        shadowOf(chat).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(chat.isFinishing());
        shadowOf(groups).receiveResult(toChat, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals(2, list.getCount());
        // server.first returns null when no row matches, so the group row is gone from the server.
        assertEquals(null, server.first("groups", "id", "1"));
    }

    @Test
    public void groupInfoShowsTheGroupAndTheOwnerRemovesAMember() throws Exception {
        login();
        // Opened straight with a group id, the info screen loads the group from the server.
        final GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent().putExtra("groupId", "1"));
        await(() -> "幸福小区邻里".equals(text(info, R.id.textViewName)));
        assertEquals("张三", text(info, R.id.textViewGroupUserName));
        assertEquals("2", text(info, R.id.textViewUserCount));
        // Avatar slots are shown up to the member count: with two members the second slot is
        // visible and the third is hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.imageViewUser2).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imageViewUser3).getVisibility());
        // This row starts the member list as a contact screen.
        info.findViewById(R.id.relativeLayout3).performClick();
        MyContactActivity members = launch(MyContactActivity.class, started(info));
        final ListView list = members.findViewById(R.id.listView);
        await(() -> list.getCount() == 2);
        // Long-pressing the second member opens a dialog whose remove entry asks for confirmation.
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getCount() == 1);
        assertEquals(1, server.find("groupMembers", "groupId", "1").size());
        // The removed member is told by an offline group_remove message.
        assertEquals("group_remove", server.first("offlineMessages", "receiver", "2").getString("type"));
    }

    @Test
    public void ownerInvitesSomeoneFromTheMemberList() throws Exception {
        login();
        // MYGROUDS_FRIENDS with a group id opens the member list of group 3; its add button leads
        // to a people search whose row sends an invite.
        MyContactActivity members = launch(MyContactActivity.class,
                new Intent().putExtra("type", MyContactActivity.MYGROUDS_FRIENDS).putExtra("groupId", "3").putExtra("name", "群成员"));
        members.findViewById(R.id.addFriendButton).performClick();
        View row = search(launch(AddContactActivity.class, started(members)), "李四").findViewById(R.id.linearLayout);
        row.performClick();
        await(() -> !row.isEnabled());
        JSONObject invite = server.first("offlineMessages", "receiver", "2");
        assertEquals("group_invite", invite.getString("type"));
        // The invite row carries the group id in its group field.
        assertEquals("3", invite.getString("group"));
    }

    @Test
    public void aMemberLeavesTheGroup() throws Exception {
        login();
        // In group 4 user 1 is a member but not the owner, so the menu offers leaving instead of
        // dismissing.
        final GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent().putExtra("groupId", "4"));
        await(() -> "周末亲子活动".equals(text(info, R.id.textViewName)));
        info.findViewById(R.id.menuButton).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("退出该群", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        sheet.findViewById(R.id.title).performClick();
        await(info::isFinishing);
        // The result intent tells the caller which action closed the screen, under the key
        // groupacticon.
        assertEquals(GroupInfoActivity.GroupExit, shadowOf(info).getResultIntent().getIntExtra("groupacticon", 0));
        // One member remains after user 1 leaves.
        assertEquals(1, server.find("groupMembers", "groupId", "4").size());
    }

    @Test
    public void aReceivedVoiceNoteIsDownloadedOnceAndPlayed() throws Exception {
        login();
        connect();
        // Every source the media player opens reports a length of 3000 ms, so playback can start
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatActivity chat = launch(ChatActivity.class, new Intent().putExtra("receiver", "2").putExtra("name", "李四"));
        final ListView list = chat.findViewById(R.id.list);
        File note = new File(context().getCacheDir(), "note.amr");
        Files.write(note.toPath(), "#!AMR\nvoice".getBytes());
        // User 2 sends a voice note together with its extension; the chat list shows it once the
        // service delivers it.
        lisi("message/send", "type", "voice", "voice", note, "extension", "amr", "receiver", "1");
        await(() -> list.getCount() == 1);
        // The message content maps to a local download path, where the first play must save the
        // note.
        String saved = FileUtils.getDownloadFilePath(((SocketMessage) list.getItemAtPosition(0)).getContent());
        View play = row(list, 0).findViewById(R.id.receiverlayout_voice);
        play.performClick();
        // The first click downloads the note and starts playing it.
        await(() -> VoicePlayClickListener.isPlaying);
        assertEquals("#!AMR\nvoice", new String(Files.readAllBytes(Paths.get(saved))));
        // A second click on the playing note stops it.
        play.performClick();
        assertFalse(VoicePlayClickListener.isPlaying);
        // With the server's files cleared, playing again can only work from the saved copy, which
        // shows that the note is downloaded just once.
        server.files.clear();
        play.performClick();
        assertTrue(VoicePlayClickListener.isPlaying);
    }

    /** 张三 and 李四 are friends already. */
    private void befriend() throws Exception {
        // One relation row per direction, so the friendship reads from either user's side.
        server.table("relations").put(new JSONObject().put("userId", "1").put("friendId", "2"))
                .put(new JSONObject().put("userId", "2").put("friendId", "1"));
    }

    /** Searches on the add screen; the one row found. */
    private View search(AddContactActivity screen, String condition) {
        ((EditText) screen.findViewById(R.id.edit_note)).setText(condition);
        // Clicking search queries the server; the wait expects exactly one result, and the caller
        // gets that row.
        screen.findViewById(R.id.searchButton).performClick();
        final ListView found = screen.findViewById(R.id.listView);
        await(() -> found.getCount() == 1);
        return row(found, 0);
    }

    /** Answers the notice of that type with the button. */
    private void answer(final ListView list, String type, int button) {
        // The count is taken before clicking so the wait can look for exactly one row fewer; with
        // three notices, answering one waits for a count of 2.
        final int count = list.getCount();
        for (int i = 0; i < count; i++) {
            // Acts on the first row whose message type equals the given type and leaves rows of
            // other types alone.
            if (((SocketMessage) list.getItemAtPosition(i)).getType().equals(type)) {
                row(list, i).findViewById(button).performClick();
                await(() -> list.getCount() == count - 1);
                return;
            }
        }
        // The test fails when no row has that type.
        throw new AssertionError("no " + type);
    }

    /** The gallery returns a photo to the screen that asked for one. */
    private void pickPhoto(Activity screen) throws Exception {
        // Copies a drawable from the source tree into the cache as the picked photo, replacing a
        // copy left by an earlier call.
        File photo = new File(context().getCacheDir(), "photo.png");
        Files.copy(Paths.get("src/main/res/drawable/group_icon.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Answers the request the screen last started with a file Uri, as a gallery would.
        shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The row view the list shows for a position, once it has laid out. */
    private View row(ListView list, int position) {
        // Runs the main looper 100 ms ahead so pending adapter updates and layout take place.
        // Children are indexed from the first visible position, so position 5 with first visible 2
        // is child 3; getChildAt returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, not its superclasses; the
        // unchecked cast means a wrong T fails where the caller assigns the value.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** User 1 logs in as LoginActivity does: the chat session is the login's JSESSIONID cookie. */
    private void login() throws Exception {
        // signIn comes first; then the app's shared HTTP client gets a persistent cookie store, so
        // the login's JSESSIONID cookie is kept and can be read back.
        signIn("1");
        HttpUtil.getClient().setCookieStore(new PersistentCookieStore(context()));
        final boolean[] done = {false};
        HttpUtil.login(context(), "13800000001", "123456", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                JSONObject u = response.optJSONObject("result");
                // getJSESSIONID is read inside the callback, once the login response has set the
                // cookie.
                AccountUtil.saveLoginUser(context(), u.optString("realName"), u.optString("headUrl"), u.optString("token"),
                        HttpUtil.getJSESSIONID(), u.optString("username"), u.optString("userId"));
                // The flag array lets the anonymous handler signal the waiting test, so login
                // returns only after onSuccess has run.
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /** The chat service as WelcomActivity starts it, until its socket is open. */
    private void connect() {
        // Built without an intent, the service connects with the saved login, so login must come
        // first.
        service = Robolectric.buildService(ChatWebSocketService.class).create();
        await(() -> chat().online.containsKey("1"));
    }

    private ChatRoutes chat() {
        // The base class's socket handler is the chat routes object, which tracks who is online.
        return (ChatRoutes) server.sockets;
    }

    /** User 2 posts to the stand-in with his own login. */
    private JSONObject lisi(String path, Object... params) throws Exception {
        // The first call builds user 2's client and logs it in by calling lisi again; by then the
        // field is set, so the recursion goes just one level deep.
        if (lisi == null) {
            lisi = new SyncHttpClient();
            lisi.setCookieStore(new BasicCookieStore());
            lisi("user/LogonController/login", "username", "13800000002", "password", "654321");
        }
        RequestParams p = new RequestParams();
        // params alternates names and values and must hold an even count; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] instanceof File) {
                p.put((String) params[i], (File) params[i + 1]);
            } else {
                // Any value that is not a File is sent as its string form.
                p.put((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        final JSONObject[] answer = {null};
        // SyncHttpClient runs the handler before post returns, so answer is filled in when it is
        // read; a failed request or a response that is not a JSON object leaves it null.
        lisi.post("http://" + DConfig.IP + "/mycellapp/owner/" + path + ".do", p, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        return answer[0];
    }
}
