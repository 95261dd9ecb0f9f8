/*
 * Robolectric tests that drive the neighbourhood screens the way a user would: clicking views,
 * filling fields, and checking rows, toasts, dialogs and the records held by the inherited
 * `server` object. Moving between screens follows one pattern. A click makes a screen start an
 * intent. The test reads it with `started(...)` and passes it to `launch(...)` to open the next
 * screen. A child's answer reaches its parent through `receiveResult` with the child's result
 * intent, which is how newly composed items reach the top of a list. Lists load asynchronously, so
 * each test waits with `await` for a row count before it clicks or reads rows.
 */
package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ab.view.wheel.AbWheelView;
import com.mimevia.community.activity.ActivityDeployActivity;
import com.mimevia.community.activity.ActivityDetailActivity;
import com.mimevia.community.activity.AddFriendsActivity;
import com.mimevia.community.activity.CropImageActivity;
import com.mimevia.community.activity.DetailActivity;
import com.mimevia.community.activity.HomeActivity1;
import com.mimevia.community.activity.HomePageActivity;
import com.mimevia.community.activity.HotMenuActivity;
import com.mimevia.community.activity.HotTalkActivity;
import com.mimevia.community.activity.HotTalkEditActivity;
import com.mimevia.community.activity.InversionBugActivity;
import com.mimevia.community.activity.InversionDetailActivity;
import com.mimevia.community.activity.InversionGrouponActivity;
import com.mimevia.community.activity.MyFriendsActivity;
import com.mimevia.community.activity.MyInversionGroupDetailActivity;
import com.mimevia.community.activity.MyInversionGrouponActivity;
import com.mimevia.community.activity.MyPublishActivity;
import com.mimevia.community.activity.MyPublishCommonDetailActivity;
import com.mimevia.community.activity.MyPublishDetailActivity;
import com.mimevia.community.activity.NearCircleActivity;
import com.mimevia.community.activity.NearComDeployActivity;
import com.mimevia.community.activity.NearCommonActivity;
import com.mimevia.community.activity.NearCommonDetailActivity;
import com.mimevia.community.activity.NearFleaActivity;
import com.mimevia.community.activity.NearHouseLeaseActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Neighbourhood: posts, flea market, housing, activities, talk feed, reverse group-buys, my posts, friends. */
public class NearJobsTest extends ScreenTestBase {

	/**
	 * The home grid's sixth entry opens the neighbourhood menu. Menu entries 0 and 1 open the post
	 * list with HOUSETYPE 1 and 2, entry 2 opens the flea market and entry 3 opens the housing
	 * menu. The housing menu's third entry opens a sale list holding one row.
	 */
	@Test
	public void theHomeTabsMenuOpensEachKindOfPostAndTheHousingMenu() throws Exception {
		signIn("1");
		HomeActivity1 home = launch(HomeActivity1.class);
		((AdapterView<?>) home.findViewById(R.id.grid_view)).performItemClick(null, 5, 5);
		NearCircleActivity menu = launch(NearCircleActivity.class, started(home));
		GridView grid = menu.findViewById(R.id.nearCirGridView);
		assertEquals("发起求助", text(row(grid, 1), R.id.homeName));
		grid.performItemClick(null, 0, 0);
		// `getIntExtra` defaults to 0 here, so a missing extra fails the assertion instead of
		// throwing.
		assertEquals(1, started(menu).getIntExtra("HOUSETYPE", 0));
		grid.performItemClick(null, 1, 1);
		assertEquals(2, started(menu).getIntExtra("HOUSETYPE", 0));
		grid.performItemClick(null, 2, 2);
		assertEquals(NearFleaActivity.class.getName(), started(menu).getComponent().getClassName());
		grid.performItemClick(null, 3, 3);
		NearHouseLeaseActivity housing = launch(NearHouseLeaseActivity.class, started(menu));
		GridView leases = housing.findViewById(R.id.homeLeaseGridView);
		leases.performItemClick(null, 2, 2);
		NearCommonActivity sales = launch(NearCommonActivity.class, started(housing));
		ListView rows = sales.findViewById(R.id.sale_list);
		// The sale list fills asynchronously, so its single row is awaited before it is read.
		await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("出售", ((TextView) sales.findViewById(R.id.title)).getText().toString());
		assertEquals("三居室出售", text(row(rows, 0), R.id.salename));
	}

	@Test
	public void postsArePagedByScopeAndARowShowsItsDetailsDialsAndShares() throws Exception {
		signIn("1");
		NearCommonActivity screen = launch(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 2));
		ListView rows = screen.findViewById(R.id.sale_list);
		await(() -> rows.getAdapter().getCount() == 5);
		assertEquals("阳光花园求修水管", text(row(rows, 0), R.id.salename));
		pull(rows, true);
		await(() -> rows.getAdapter().getCount() == 7);
		screen.findViewById(R.id.localBtn).performClick();
		// Count and first row are awaited together, so an earlier list that happens to have 5 rows
		// can't satisfy the wait.
		await(() -> rows.getAdapter().getCount() == 5 && "求借电钻".equals(text(row(rows, 0), R.id.salename)));
		rows.performItemClick(null, 2, 2);
		NearCommonDetailActivity detail = launch(NearCommonDetailActivity.class, started(screen));
		await(() -> "寻找走失的小狗".equals(text(detail, R.id.theme)));
		assertEquals("发起求助详情", text(detail, R.id.title));
		assertEquals("发起人：李四", text(detail, R.id.fqr));
		GridView photos = detail.findViewById(R.id.acDetailGv);
		assertEquals(1, photos.getAdapter().getCount());
		// The call button has to start an intent whose data is a `tel:` URI holding the poster's
		// number.
		detail.findViewById(R.id.wy_call).performClick();
		assertEquals("tel:13800000002", started(detail).getDataString());
		// The share button's title and image are read back from `OnekeyShare.lastShown`. The image
		// URL must end with the post's photo path.
		detail.findViewById(R.id.right_btn).performClick();
		assertEquals("寻找走失的小狗", OnekeyShare.lastShown.title);
		assertTrue(OnekeyShare.lastShown.imageUrl.endsWith("/near/214.jpg"));
	}

	@Test
	public void theFleaMarketShowsBothTabsAndANewVisitStartsOnTheFirst() throws Exception {
		signIn("1");
		NearFleaActivity flea = launch(NearFleaActivity.class);
		ListView rows = flea.findViewById(R.id.nearFleaListView);
		await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("九成新婴儿车", text(row(rows, 0), R.id.salename));
		flea.findViewById(R.id.pro5).performClick();
		await(() -> rows.getAdapter().getCount() == 1 && "求购二手书架".equals(text(row(rows, 0), R.id.salename)));
		flea.findViewById(R.id.salebtn).performClick();
		assertEquals(4, started(flea).getIntExtra("HOUSETYPE", 0));
		// The screen is finished and relaunched to prove that the chosen tab doesn't carry over to
		// a new visit.
		flea.finish();
		NearFleaActivity again = launch(NearFleaActivity.class);
		ListView rows2 = again.findViewById(R.id.nearFleaListView);
		await(() -> rows2.getAdapter().getCount() == 1);
		rows2.performItemClick(null, 0, 0);
		Intent detail = started(again);
		assertEquals("221", detail.getStringExtra("id"));
		assertEquals(3, detail.getIntExtra("HOUSETYPE", 0));
	}

	@Test
	public void aComposedPostWithAPictureShowsAtTheTopOfItsList() throws Exception {
		signIn("1");
		NearCommonActivity list = launch(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 2));
		ListView rows = list.findViewById(R.id.sale_list);
		await(() -> rows.getAdapter().getCount() == 5);
		list.findViewById(R.id.salebtn).performClick();
		Intent toDeploy = started(list);
		NearComDeployActivity deploy = launch(NearComDeployActivity.class, toDeploy);
		assertEquals("发起求助", text(deploy, R.id.deploy_title));
		// The add tile stays as the grid's last item, so one added photo brings the count from 1
		// to 2.
		addPhoto(deploy);
		assertEquals(2, ((GridView) deploy.findViewById(R.id.editGridView)).getAdapter().getCount());
		((EditText) deploy.findViewById(R.id.nearTheme)).setText("求借充气筒");
		((EditText) deploy.findViewById(R.id.nearDetail)).setText("自行车没气了");
		deploy.findViewById(R.id.deployBtn).performClick();
		await(deploy::isFinishing);
		// No await follows this call, so the list has to place the returned post in row 0 while
		// handling the result, without reloading.
		shadowOf(list).receiveResult(toDeploy, Activity.RESULT_OK, shadowOf(deploy).getResultIntent());
		assertEquals("求借充气筒", text(row(rows, 0), R.id.salename));
		assertEquals("简介：自行车没气了", text(row(rows, 0), R.id.saleInfo));
		// The stored post has to carry the signed-in user's phone.
		JSONObject stored = server.first("operations", "theme", "求借充气筒");
		assertEquals("13800000001", stored.getString("telephone"));
		// The post's first `picPath` entry, prefixed with "mycell/upload", must name a file the
		// server received. This proves the picture was uploaded along with the post.
		assertTrue(server.files.containsKey("mycell/upload" + stored.getJSONArray("picPath").getString(0)));
		rows.performItemClick(null, 0, 0);
		// Opening the new row's detail checks that the photo grid shows the uploaded picture.
		GridView photos = launch(NearCommonDetailActivity.class, started(list)).findViewById(R.id.acDetailGv);
		await(() -> photos.getAdapter().getCount() == 1);
		ImageView photo = (ImageView) photos.getAdapter().getView(0, null, photos);
		await(() -> photo.getDrawable() != null); // the post's photo, loaded from the stand-in's upload store
	}

	@Test
	public void theComposerChecksThemeDetailAndPhone() throws Exception {
		signIn("1");
		NearComDeployActivity deploy = launch(NearComDeployActivity.class, new Intent().putExtra("HOUSETYPE", 5));
		EditText theme = deploy.findViewById(R.id.nearTheme);
		EditText phone = deploy.findViewById(R.id.contact_style);
		View send = deploy.findViewById(R.id.deployBtn);
		send.performClick();
		assertEquals("请输入出租房源", toast());
		// A 21-character theme is refused as too long, while the 4-character theme set next
		// passes.
		theme.setText("南北通透两室一厅精装修拎包入住近地铁口小学");
		send.performClick();
		assertEquals("主题过长!", toast());
		theme.setText("两室出租");
		((EditText) deploy.findViewById(R.id.nearDetail)).setText("月租两千");
		// "12345" is refused as a phone number, but a hyphenated landline number is accepted.
		phone.setText("12345");
		send.performClick();
		assertEquals("请输入有效的联系电话", toast());
		phone.setText("0535-6661234");
		send.performClick();
		// The screen finishing is the only sign here that the post was sent.
		await(deploy::isFinishing);
	}

	@Test
	public void anActivityIsPublishedWithADeadlineFromTheWheel() throws Exception {
		signIn("1");
		NearCommonActivity list = launch(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 1));
		ListView rows = list.findViewById(R.id.sale_list);
		await(() -> rows.getAdapter().getCount() == 2);
		list.findViewById(R.id.salebtn).performClick();
		Intent toDeploy = started(list);
		ActivityDeployActivity deploy = launch(ActivityDeployActivity.class, toDeploy);
		((EditText) deploy.findViewById(R.id.activityTheme)).setText("小区篮球赛");
		((EditText) deploy.findViewById(R.id.activityDetail)).setText("周日下午篮球场");
		deploy.findViewById(R.id.deployBtn).performClick();
		assertEquals("请选择截止时间", toast());
		deploy.findViewById(R.id.activityTime).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((AbWheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(1);
		wheel.findViewById(R.id.okBtn).performClick();
		// `LocalDate.parse` accepts only ISO yyyy-MM-dd text, so the field must show the date in
		// that form.
		LocalDate day = LocalDate.parse(text(deploy, R.id.activityTime));
		deploy.findViewById(R.id.deployBtn).performClick();
		await(deploy::isFinishing);
		shadowOf(list).receiveResult(toDeploy, Activity.RESULT_OK, shadowOf(deploy).getResultIntent());
		assertEquals("小区篮球赛", text(row(rows, 0), R.id.salename));
		JSONObject stored = server.first("operations", "theme", "小区篮球赛");
		assertEquals("1", stored.getString("oprateType"));
		// If the field shows day D, the record must hold D+1 followed by " 00:00:00".
		// `LocalDate`'s `toString` gives the same ISO form.
		assertEquals(day.plusDays(1) + " 00:00:00", stored.getString("endTime"));
	}

	@Test
	public void aNeighbourSignsUpForAnActivityWithANameAndCancels() throws Exception {
		signIn("1");
		NearCommonActivity list = launch(NearCommonActivity.class, new Intent().putExtra("HOUSETYPE", 1));
		ListView rows = list.findViewById(R.id.sale_list);
		await(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		ActivityDetailActivity detail = launch(ActivityDetailActivity.class, started(list));
		await(() -> "中秋联欢会".equals(text(detail, R.id.theme)));
		assertEquals("暂无用户参与报名", text(detail, R.id.join_name));
		detail.findViewById(R.id.signUpBtn).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.joinName)).setText("");
		form.findViewById(R.id.popSure).performClick();
		assertEquals("请输入姓名", toast());
		((EditText) form.findViewById(R.id.joinName)).setText("张三");
		form.findViewById(R.id.popSure).performClick();
		await(() -> "取消报名".equals(text(detail, R.id.signUpBtn)));
		// The mask keeps the first three and last four digits and puts four stars in between.
		assertEquals("张三(138****0001)", text(detail, R.id.join_name));
		detail.findViewById(R.id.signUpBtn).performClick();
		confirm();
		await(() -> "报名参加".equals(text(detail, R.id.signUpBtn)));
		assertEquals("暂无用户参与报名", text(detail, R.id.join_name));
		assertTrue(server.find("activities", "operationId", "202").isEmpty());
	}

	@Test
	public void theTalkFeedShowsRepliesTakesACommentAndDeletesOwnPosts() throws Exception {
		signIn("1");
		HotTalkActivity feed = launch(HotTalkActivity.class);
		ListView posts = feed.findViewById(R.id.in_list);
		await(() -> posts.getAdapter().getCount() == 5);
		View first = row(posts, 0);
		assertEquals("李四", text(first, R.id.messageStoreName));
		assertEquals(2, ((GridView) first.findViewById(R.id.group_pic)).getAdapter().getCount());
		// A reply renders as the name, a colon and two spaces, then the text.
		assertEquals("张三:  真漂亮", text(row((ListView) first.findViewById(R.id.childList), 0), R.id.childMessageContent));
		assertEquals(View.GONE, first.findViewById(R.id.show_delete).getVisibility());
		first.findViewById(R.id.show_comment).performClick();
		View box = popup();
		box.findViewById(R.id.btn_send).performClick();
		assertEquals("发送信息为空！", toast());
		((EditText) box.findViewById(R.id.et_sendmessage)).setText("在哪儿拍的？");
		box.findViewById(R.id.btn_send).performClick();
		// `row` is called again rather than reusing `first`, because it builds a fresh view each
		// time. A view fetched earlier would still show the old single reply.
		await(() -> ((ListView) row(posts, 0).findViewById(R.id.childList)).getAdapter().getCount() == 2);
		assertEquals("张三:  在哪儿拍的？", text(row((ListView) row(posts, 0).findViewById(R.id.childList), 1), R.id.childMessageContent));
		View mine = row(posts, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.show_delete).getVisibility());
		mine.findViewById(R.id.show_delete).performClick();
		confirm();
		await(() -> posts.getAdapter().getCount() == 4);
		assertEquals("删除成功", toast());
		// `assertNull` on `server.first` means no record with that id remains.
		assertNull(server.first("shows", "showMyselfId", "307"));
	}

	@Test
	public void mineListsOnlyOwnPostsOnEveryPage() throws Exception {
		signIn("1");
		HotTalkActivity feed = launch(HotTalkActivity.class);
		ListView posts = feed.findViewById(R.id.in_list);
		await(() -> posts.getAdapter().getCount() == 5);
		feed.findViewById(R.id.title).performClick();
		((ListView) popup().findViewById(R.id.spListview)).performItemClick(null, 1, 1);
		await(() -> "我的第六条".equals(text(row(posts, 0), R.id.messageContent)));
		assertEquals("我的我型我秀", text(feed, R.id.title));
		pull(posts, true);
		await(() -> posts.getAdapter().getCount() == 6);
		// Row 5 is the sixth and oldest own post.
		assertEquals("我的第一条", text(row(posts, 5), R.id.messageContent));
	}

	@Test
	public void aComposedTalkWithAPictureShowsAtTheTop() throws Exception {
		signIn("1");
		HotTalkActivity feed = launch(HotTalkActivity.class);
		ListView posts = feed.findViewById(R.id.in_list);
		await(() -> posts.getAdapter().getCount() == 5);
		feed.findViewById(R.id.localBtn).performClick();
		Intent toEdit = started(feed);
		HotTalkEditActivity edit = launch(HotTalkEditActivity.class, toEdit);
		assertEquals("留言", text(edit, R.id.title));
		addPhoto(edit);
		((EditText) edit.findViewById(R.id.et_content)).setText("新买的自行车");
		edit.findViewById(R.id.localBtn).performClick();
		await(edit::isFinishing);
		shadowOf(feed).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		View top = row(posts, 0);
		assertEquals("新买的自行车", text(top, R.id.messageContent));
		assertEquals("张三", text(top, R.id.messageStoreName));
		assertEquals(1, ((GridView) top.findViewById(R.id.group_pic)).getAdapter().getCount());
		assertEquals(0, ((ListView) top.findViewById(R.id.childList)).getAdapter().getCount());
	}

	@Test
	public void aTappedPictureOpensTheViewerAtItsPlace() throws Exception {
		signIn("1");
		HotTalkActivity feed = launch(HotTalkActivity.class);
		ListView posts = feed.findViewById(R.id.in_list);
		await(() -> posts.getAdapter().getCount() == 5);
		((GridView) row(posts, 0).findViewById(R.id.group_pic)).performItemClick(null, 1, 1);
		Intent toViewer = started(feed);
		assertTrue(toViewer.getStringArrayExtra("model")[1].endsWith("/show/301_1.jpg"));
		DetailActivity viewer = launch(DetailActivity.class, toViewer);
		assertEquals("2/2", text(viewer, R.id.product_item_page));
		((ViewPager) viewer.findViewById(R.id.product_detail_viewPager)).setCurrentItem(0);
		assertEquals("1/2", text(viewer, R.id.product_item_page));
		viewer.findViewById(R.id.product_item_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aReverseGroupBuyIsCreatedWithItsChecksAndShowsFirst() throws Exception {
		signIn("1");
		InversionGrouponActivity list = launch(InversionGrouponActivity.class);
		ListView rows = list.findViewById(R.id.in_list);
		await(() -> rows.getAdapter().getCount() == 3);
		assertEquals("当前参与人数：1", text(row(rows, 0), R.id.grouponNumber));
		list.findViewById(R.id.p_btn).performClick();
		Intent toBug = started(list);
		InversionBugActivity bug = launch(InversionBugActivity.class, toBug);
		View send = bug.findViewById(R.id.iv_signUp);
		send.performClick();
		assertEquals("请输入团购名称", toast());
		((EditText) bug.findViewById(R.id.iv_groupName)).setText("空气炸锅");
		((EditText) bug.findViewById(R.id.iv_shopPrice)).setText("399");
		((EditText) bug.findViewById(R.id.iv_groupprice)).setText("299");
		((EditText) bug.findViewById(R.id.iv_renshu)).setText("3");
		((EditText) bug.findViewById(R.id.iv_remark)).setText("五升大容量");
		bug.findViewById(R.id.iv_time).performClick();
		// The wheel is accepted at its starting entry, which is expected to be too early.
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		send.performClick();
		assertEquals("截止时间必须大于当前时间", toast());
		bug.findViewById(R.id.iv_time).performClick();
		((AbWheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		send.performClick();
		await(bug::isFinishing);
		shadowOf(list).receiveResult(toBug, Activity.RESULT_OK, shadowOf(bug).getResultIntent());
		assertEquals("空气炸锅", text(row(rows, 0), R.id.grouponName));
		assertEquals("当前参与人数：0", text(row(rows, 0), R.id.grouponNumber));
		assertEquals("13800000001", server.first("revGroupBuys", "revGroupBuyName", "空气炸锅").getString("telephone"));
	}

	@Test
	public void aNeighbourJoinsAGroupBuyAndCancelsAndAFullOneIsRefused() throws Exception {
		signIn("1");
		server.remove("revActivities", server.first("revActivities", "revGroupBuyId", "501")); // 张三 is to be the only one
		InversionGrouponActivity list = launch(InversionGrouponActivity.class);
		ListView rows = list.findViewById(R.id.in_list);
		await(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 0, 0);
		InversionDetailActivity detail = launch(InversionDetailActivity.class, started(list));
		await(() -> "进口车厘子".equals(text(detail, R.id.ivd_title)));
		detail.findViewById(R.id.signUpBtn).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.joinTel)).setText("");
		form.findViewById(R.id.popSure).performClick();
		assertEquals("请输入联系电话", toast());
		((EditText) form.findViewById(R.id.joinTel)).setText("13800000001");
		form.findViewById(R.id.popSure).performClick();
		await(() -> "取消报名".equals(text(detail, R.id.signUpBtn)));
		assertEquals("张三(138****0001)", text(detail, R.id.join_name));
		assertEquals("当前参与人数：1", text(detail, R.id.ivd_activityCount));
		detail.findViewById(R.id.signUpBtn).performClick();
		confirm();
		await(() -> "报名参加".equals(text(detail, R.id.signUpBtn)));
		assertEquals("暂无用户参与报名", text(detail, R.id.join_name));
		assertEquals("当前参与人数：0", text(detail, R.id.ivd_activityCount));
		rows.performItemClick(null, 1, 1);
		InversionDetailActivity full = launch(InversionDetailActivity.class, started(list));
		await(() -> "有机大米".equals(text(full, R.id.ivd_title)));
		full.findViewById(R.id.signUpBtn).performClick();
		assertEquals("组团人数已满！", toast());
	}

	@Test
	public void anOwnerSeesTheParticipantsClosesAndDeletesOwnGroupBuys() throws Exception {
		signIn("1");
		MyInversionGrouponActivity mine = launch(MyInversionGrouponActivity.class);
		ListView rows = mine.findViewById(R.id.in_list);
		await(() -> rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0);
		MyInversionGroupDetailActivity first = launch(MyInversionGroupDetailActivity.class, started(mine));
		await(() -> "李四(13800000002)".equals(text(first, R.id.join_name)));
		first.findViewById(R.id.join_name).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListview)).performItemClick(null, 0, 0);
		assertEquals("tel:13800000002", started(first).getDataString());
		first.findViewById(R.id.closeBtn).performClick();
		confirm();
		await(first::isFinishing);
		// Closing updates the stored record's status rather than removing the record.
		assertEquals(3, server.first("revGroupBuys", "revGroupBuyId", "502").getInt("status"));
		rows.performItemClick(null, 1, 1);
		Intent toSecond = started(mine);
		MyInversionGroupDetailActivity second = launch(MyInversionGroupDetailActivity.class, toSecond);
		await(() -> "家用净水器".equals(text(second, R.id.ivd_title)));
		second.findViewById(R.id.deleteBtn).performClick();
		confirm();
		await(second::isFinishing);
		shadowOf(mine).receiveResult(toSecond, Activity.RESULT_OK, shadowOf(second).getResultIntent());
		// The count is read straight after `receiveResult`, so the list must drop the deleted row
		// while handling the result.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("有机大米", text(row(rows, 0), R.id.grouponName));
	}

	@Test
	public void myPostsAreFilteredByTypeClosedAndADeletedOneLeavesTheList() throws Exception {
		signIn("1");
		HomePageActivity mineTab = launch(HomePageActivity.class);
		mineTab.findViewById(R.id.mydeploy).performClick();
		MyPublishActivity screen = launch(MyPublishActivity.class, started(mineTab));
		ListView rows = screen.findViewById(R.id.publish_list);
		await(() -> rows.getAdapter().getCount() == 4);
		choose(screen, 1);
		await(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		MyPublishDetailActivity activity = launch(MyPublishDetailActivity.class, started(screen));
		await(() -> "李四(13800000002)".equals(text(activity, R.id.join_name)));
		activity.findViewById(R.id.closeBtn).performClick();
		confirm();
		await(activity::isFinishing);
		assertEquals(3, server.first("operations", "operationId", "201").getInt("temp1"));
		choose(screen, 3);
		await(() -> rows.getAdapter().getCount() == 1 && "九成新婴儿车".equals(text(row(rows, 0), R.id.salename)));
		rows.performItemClick(null, 0, 0);
		Intent toPost = started(screen);
		MyPublishCommonDetailActivity post = launch(MyPublishCommonDetailActivity.class, toPost);
		assertEquals("二手转让详情", text(post, R.id.title));
		post.findViewById(R.id.deleteComBtn).performClick();
		confirm();
		await(post::isFinishing);
		shadowOf(screen).receiveResult(toPost, Activity.RESULT_OK, shadowOf(post).getResultIntent());
		assertEquals(0, rows.getAdapter().getCount());
		// A deleted post stays in the store and is marked through `temp1`.
		assertEquals(4, server.first("operations", "operationId", "221").getInt("temp1"));
	}

	@Test
	public void friendListsRefreshAndTheButtonOpensAddingFriends() throws Exception {
		MyFriendsActivity friends = launch(MyFriendsActivity.class);
		ListView rows = friends.findViewById(R.id.myfriendListView);
		pull(rows, false);
		// The count is checked without an await, so the refresh has to finish within `pull`'s
		// idling.
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(View.GONE, ((ViewGroup) rows.getParent()).getChildAt(0).getVisibility());
		friends.findViewById(R.id.right_btn).performClick();
		AddFriendsActivity add = launch(AddFriendsActivity.class, started(friends));
		ListView people = add.findViewById(R.id.addFriendListView);
		pull(people, false);
		assertEquals(10, people.getAdapter().getCount());
		assertEquals(View.GONE, ((ViewGroup) people.getParent()).getChildAt(0).getVisibility());
		ImageView mark = row(people, 1).findViewById(R.id.is_friend);
		// `getCreatedFromResId` identifies which drawable resource the mark was built from.
		assertEquals(R.drawable.added_friend, shadowOf(mark.getDrawable()).getCreatedFromResId());
	}

	// ---- helpers ----

	/** picks an entry of the screen's drop-down from its title */
	private void choose(MyPublishActivity screen, int position) {
		// The popup's list entry is clicked by position, which must match the order the screen
		// gives its filter entries.
		screen.findViewById(R.id.trigonLinear).performClick();
		((ListView) popup().findViewById(R.id.spListview)).performItemClick(null, position, position);
	}

	/** the content of the popup window shown last */
	private View popup() {
		// Only the most recent popup window is returned, so call this right after the click that
		// shows the one you need.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** presses the confirm button of the latest alert */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the confirm click before the caller's next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** adds a picture to a composer's grid as a user does: the menu's album, the gallery, the crop */
	private void addPhoto(Activity composer) throws Exception {
		// The add tile is the grid's last item, so its position is the count minus 1.
		GridView grid = composer.findViewById(R.id.editGridView);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		Intent toMenu = started(composer);
		HotMenuActivity menu = launch(HotMenuActivity.class, toMenu);
		// The menu's album choice returns a result that makes the composer start a gallery pick.
		menu.findViewById(R.id.albums).performClick();
		shadowOf(composer).receiveResult(toMenu, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		Intent toGallery = started(composer);
		// A 16×16 black PNG in the app's files directory stands for the picked image, and it is
		// returned as a `file:` URI.
		File picture = new File(composer.getFilesDir(), "picture.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(composer).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent toCrop = started(composer);
		// The crop screen's OK button produces the result that adds the picture to the grid.
		CropImageActivity crop = launch(CropImageActivity.class, toCrop);
		crop.findViewById(R.id.okBtn).performClick();
		shadowOf(composer).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row view on each call, so the row
		// always shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** a drag on the list's pull-to-refresh view: down at its top refreshes, up at its end loads the next page */
	private static void pull(ListView list, boolean up) {
		// For a pull up the list's last row is selected so the list sits at its end. For a pull
		// down the first row is selected so it sits at the top.
		list.setSelection(up ? list.getCount() - 1 : 0);
		// 100 ms of idling lets the selection settle before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The touches go to the list's parent, which is the pull-to-refresh container.
		View view = (View) list.getParent();
		// Up: press at y=400 and lift at y=100, a 300 px upward drag. Down: press at 100 and lift
		// at 400. Both events use time 0, x 0 and meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, up ? 400 : 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, up ? 100 : 400, 0));
	}
}
