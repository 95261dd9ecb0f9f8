/*
 * Stand-in for the app's own backend (not the real server): the addresses of the home tab, the "mine"
 * tab and the settings. Banners, flash sales, versions and the about text come from home.json; the
 * app-start log, feedback and profile edits are kept in the store. The installer file of each seeded
 * version is served under mycell/upload.
 */
package standin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRoutes {

	static final String OWNER = "mycellapp/owner/";

	public static void register(final StandInServer s) throws Exception {
		s.seed("home.json");
		JSONArray versions = s.table("versions");
		for (int i = 0; i < versions.length(); i++) {
			s.files.put("mycell/upload" + versions.getJSONObject(i).getString("downloadUrl"), new byte[20000]);
		}
		s.route(OWNER + "appStart/appStartController/add.do", c -> {
			s.table("appStarts").put(new JSONObject(c.params));
			return StandInServer.ok(null);
		});
		s.route(OWNER + "houseManage/homePicController/homePicList.do", c -> {
			return StandInServer.ok(new JSONArray(s.find("homePics", "houseId", c.param("houseId"))));
		});
		// 抢购：最新的在前，加载更多时从panicBuyId之后接着给
		s.route(OWNER + "appSet/versionController/find.do", c -> {
			List<JSONObject> rows = s.find("versions", "category", c.param("category"));
			return rows.isEmpty() ? StandInServer.fail("暂无版本信息") : StandInServer.ok(rows.get(rows.size() - 1));
		});
		s.route(OWNER + "appSet/aboutController/find.do", c -> {
			return StandInServer.ok(s.table("about").getJSONObject(0));
		});
		s.route(OWNER + "appSet/adviceController/add.do", c -> {
			s.table("advices").put(new JSONObject().put("id", s.newId())
					.put("advice", c.param("advice")).put("contactWay", c.param("contactWay")));
			return StandInServer.ok(null).put("message", "提交成功，感谢您的反馈");
		});
		s.route(OWNER + "user/userController/edit.do", c -> {
			JSONObject user = s.first("users", "userId", c.param("userId"));
			if (user == null) {
				return StandInServer.fail("用户不存在");
			}
			for (String key : new String[] {"petname", "realName", "gender", "email", "introduce"}) {
				user.put(key, c.param(key));
			}
			String headUrl = c.param("headUrl");
			if (!c.param("upload").isEmpty()) {
				headUrl = "/head/" + user.getString("userId") + "_" + s.newId() + ".jpg";
				s.files.put("mycell/upload" + headUrl, java.util.Base64.getMimeDecoder().decode(c.param("upload")));
			}
			user.put("headUrl", headUrl);
			return StandInServer.ok(headUrl).put("message", "修改成功");
		});
	}
}
