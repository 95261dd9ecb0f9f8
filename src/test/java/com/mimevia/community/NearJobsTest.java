package com.mimevia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mimevia.community.activity.CropImageActivity;
import com.mimevia.community.activity.HotMenuActivity;
import com.mimevia.community.activity.NearCircleActivity;
import com.mimevia.community.activity.NearComDeployActivity;
import com.mimevia.community.activity.NearCommonActivity;
import com.mimevia.community.activity.NearCommonDetailActivity;
import com.mimevia.community.activity.NearFleaActivity;
import com.mimevia.community.activity.NearHouseLeaseActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;

/** Neighbourhood: posts, flea market, housing, activities, talk feed, reverse group-buys, my posts, friends. */
public class NearJobsTest extends ScreenTestBase {

	@Test
	public void theMenuOpensEachKindOfPostAndTheHousingMenu() throws Exception {
		signIn("1");
		NearCircleActivity menu = launch(NearCircleActivity.class);
		GridView grid = menu.findViewById(R.id.nearCirGridView);
		assertEquals("发起求助", text(grid.getAdapter().getView(1, null, grid), R.id.homeName));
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
		await(() -> rows.getAdapter().getCount() == 5 && "求借电钻".equals(text(row(rows, 0), R.id.salename)));
		rows.performItemClick(null, 2, 2);
		NearCommonDetailActivity detail = launch(NearCommonDetailActivity.class, started(screen));
		await(() -> "寻找走失的小狗".equals(text(detail, R.id.theme)));
		assertEquals("发起求助详情", text(detail, R.id.title));
		assertEquals("发起人：李四", text(detail, R.id.fqr));
		GridView photos = detail.findViewById(R.id.acDetailGv);
		assertEquals(1, photos.getAdapter().getCount());
		detail.findViewById(R.id.wy_call).performClick();
		assertEquals("tel:13800000002", started(detail).getDataString());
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
		addPhoto(deploy);
		assertEquals(2, ((GridView) deploy.findViewById(R.id.editGridView)).getAdapter().getCount());
		((EditText) deploy.findViewById(R.id.nearTheme)).setText("求借充气筒");
		((EditText) deploy.findViewById(R.id.nearDetail)).setText("自行车没气了");
		deploy.findViewById(R.id.deployBtn).performClick();
		await(deploy::isFinishing);
		shadowOf(list).receiveResult(toDeploy, Activity.RESULT_OK, shadowOf(deploy).getResultIntent());
		assertEquals("求借充气筒", text(row(rows, 0), R.id.salename));
		assertEquals("简介：自行车没气了", text(row(rows, 0), R.id.saleInfo));
		JSONObject stored = server.first("operations", "theme", "求借充气筒");
		assertEquals("13800000001", stored.getString("telephone"));
		assertTrue(server.files.containsKey("mycell/upload" + stored.getJSONArray("picPath").getString(0)));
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
		theme.setText("南北通透两室一厅精装修拎包入住近地铁口小学");
		send.performClick();
		assertEquals("主题过长!", toast());
		theme.setText("两室出租");
		((EditText) deploy.findViewById(R.id.nearDetail)).setText("月租两千");
		phone.setText("12345");
		send.performClick();
		assertEquals("请输入有效的联系电话", toast());
		phone.setText("0535-6661234");
		send.performClick();
		await(deploy::isFinishing);
	}

	// ---- helpers ----

	/** adds a picture to a composer's grid as a user does: the menu's album, the gallery, the crop */
	private void addPhoto(Activity composer) throws Exception {
		GridView grid = composer.findViewById(R.id.editGridView);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		Intent toMenu = started(composer);
		HotMenuActivity menu = launch(HotMenuActivity.class, toMenu);
		menu.findViewById(R.id.albums).performClick();
		shadowOf(composer).receiveResult(toMenu, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
		Intent toGallery = started(composer);
		File picture = new File(composer.getFilesDir(), "picture.png");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(composer).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent toCrop = started(composer);
		CropImageActivity crop = launch(CropImageActivity.class, toCrop);
		crop.findViewById(R.id.okBtn).performClick();
		shadowOf(composer).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** a drag on the list's pull-to-refresh view: down at its top refreshes, up at its end loads the next page */
	private static void pull(ListView list, boolean up) {
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View view = (View) list.getParent();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, up ? 400 : 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, up ? 100 : 400, 0));
	}
}
