/*
 * Stand-in for the app's own backend (not the real server): the account addresses. Users, cities and
 * communities come from account.json; registering adds a user, logging in checks the stored password.
 */
package standin;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the account addresses on a StandInServer after seeding its store from account.json;
 * each route reads request parameters, looks rows up with first, and answers with ok or fail.
 */
public class AccountRoutes {

	public static final String OWNER = "mycellapp/owner/";

	public static void register(final StandInServer s) throws Exception {
		s.seed("account.json");
		s.route(OWNER + "user/LogonController/login.do", c -> {
			JSONObject user = s.first("users", "username", c.param("username"));
			if (user == null || !user.optString("password").equals(c.param("password"))) {
				return StandInServer.fail("用户名或密码错误");
			}
			c.login(user.getString("userId"));
			JSONObject result = new JSONObject(user.toString());
			result.remove("password");
			return StandInServer.ok(result);
		});
		// 短信验证码：status 1 注册（号码须未注册），2 找回密码（号码须已注册）；每次一个新码
		s.route(OWNER + "user/RegController/getCode.do", c -> {
			boolean known = s.first("users", "mobilePhone", c.param("mobilePhone")) != null;
			// Status 2 needs a registered number and any other status an unregistered one, so the
			// call fails when known equals neither case.
			if (known != "2".equals(c.param("status"))) {
				return StandInServer.fail(known ? "该手机号已注册" : "该手机号未注册");
			}
			return StandInServer.ok(new JSONObject().put("code", String.valueOf(1000 + new Random().nextInt(9000))));
		});
		// type 1 注册新用户，type 2 重设密码
		s.route(OWNER + "user/RegController/register.do", c -> {
			String phone = c.param("mobilePhone");
			JSONObject user = s.first("users", "mobilePhone", phone);
			if ("2".equals(c.param("type"))) {
				if (user == null) {
					return StandInServer.fail("该手机号未注册");
				}
				user.put("password", c.param("password"));
				return StandInServer.ok(null).put("message", "密码重置成功");
			}
			if (user != null) {
				return StandInServer.fail("该手机号已注册");
			}
			s.table("users").put(new JSONObject(c.params).put("userId", String.valueOf(s.newId())).put("username", phone)
					.put("certificationFlag", "2"));
			return StandInServer.ok(null).put("message", "注册成功");
		});
		s.route(OWNER + "house/regionController/listAll.do", c -> {
			return StandInServer.ok(s.table("regions"));
		});
		s.route(OWNER + "house/houseController/find.do", c -> {
			return StandInServer.ok(new JSONArray(s.find("houses", "regionId", c.param("regionId"))));
		});
		// 业主认证申请，待审核
		s.route(OWNER + "user/userController/certification.do", c -> {
			if (s.first("users", "userId", c.param("userId")) == null) {
				return StandInServer.fail("用户不存在");
			}
			JSONObject row = new JSONObject().put("certificationId", s.newId()).put("state", "审核中");
			for (String key : new String[] {"userId", "houseId", "regionId", "realName", "mobilePhone", "idCard",
					"phase", "floor", "unit", "floorNum", "roomNum", "carport"}) {
				row.put(key, c.param(key));
			}
			s.table("certifications").put(row);
			return StandInServer.ok(row);
		});
		// 离线消息：发给本会话用户的消息，取走后删除
		s.route(OWNER + "message/get.do", c -> {
			if (c.sessionUser() == null) {
				return StandInServer.fail("no logon");
			}
			JSONArray messages = new JSONArray();
			for (JSONObject row : s.find("offlineMessages", "receiver", c.sessionUser())) {
				messages.put(row);
				s.remove("offlineMessages", row);
			}
			return new JSONObject().put("status", 0).put("messages", messages);
		});
	}
}
