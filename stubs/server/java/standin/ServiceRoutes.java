/*
 * Stand-in for the app's own backend (not the real server): the property service reservations.
 * Service types, service people, reservations and the service desk (help phone, type link) come from
 * service.json; booking adds a reservation, cancel, confirm, comment and delete change its state in the store.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRoutes {

	static final String SERV = "reservationServ/reservationServController/";
	static final String OWNER = AccountRoutes.OWNER;
	static final String PROPERTY = "shopmycellapp/property/";
	/** the states in the order of their reservStatusCode */
	static final List<String> STATES = Arrays.asList("未分派", "分派中", "已分派", "已完成", "已取消", "已评价");

	public static void register(final StandInServer s) throws Exception {
		s.seed("service.json");
		s.route(OWNER + "code/codeController/find.do", c -> {
			JSONObject result = new JSONObject().put("reservTypeLink", s.table("serviceDesk").getJSONObject(0).getString("reservTypeLink"));
			return StandInServer.ok(result.put("resultReserv", new JSONArray(s.find("reservTypes", "houseId", c.param("houseId")))));
		});
		s.route(OWNER + "reservationServ/reservationServUserController/listServUser.do", c -> {
			JSONArray people = new JSONArray();
			for (JSONObject p : s.find("servUsers", "reservTypeId", c.param("reServTypeId"))) {
				if (p.optString("houseId").equals(c.param("houseId"))) {
					people.put(p);
				}
			}
			return StandInServer.ok(new JSONObject().put("resultReservUser", people));
		});
		// 我的预约, newest first; page counts from 1, maxResult rows a page
		s.route(OWNER + SERV + "find.do", c -> {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject r : s.find("reservations", "userId", c.param("userId"))) {
				if (r.optBoolean("visible", true)) {
					mine.add(r);
				}
			}
			Collections.reverse(mine);
			JSONArray info = new JSONArray();
			JSONArray page = StandInServer.page(mine, Integer.parseInt(c.param("page")) - 1, Integer.parseInt(c.param("maxResult")));
			for (int i = 0; i < page.length(); i++) {
				JSONObject r = page.getJSONObject(i);
				info.put(new JSONObject(r, new String[] {"reservId", "reservType", "address", "reservMsg", "reservTime",
						"reservStatus", "starLevel", "reservPhone"})
						.put("reservcost", r.opt("reservCost")).put("reservUser", r.opt("reservUserName"))
						.put("reservStatusCode", STATES.indexOf(r.optString("reservStatus"))));
			}
			return StandInServer.ok(new JSONObject().put("help", s.table("serviceDesk").getJSONObject(0).getString("help")).put("info", info));
		});
		s.route(OWNER + SERV + "add.do", c -> {
			if (s.first("users", "userId", c.param("userId")) == null || s.first("servUsers", "reservationServUserId", c.param("servUserId")) == null) {
				return StandInServer.fail("预约失败");
			}
			JSONObject r = new JSONObject().put("reservId", String.valueOf(s.newId())).put("userId", c.param("userId"))
					.put("houseId", c.param("houseId")).put("reservType", c.param("reservType"))
					.put("reservTypeCode", c.param("reservTypeCode")).put("reservTypeLink", c.param("reservTypeLink"))
					.put("reservCost", c.param("reservCost")).put("servUserId", c.param("servUserId"))
					.put("reservUserName", c.param("reservUserName")).put("reservPhone", c.param("reservUserPhone"))
					.put("reservTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("startTime", c.param("startTime").replace('/', '-')).put("endTime", c.param("endTime").replace('/', '-'))
					.put("address", c.param("address")).put("realName", c.param("validateUser"))
					.put("mobilePhone", c.param("telephone")).put("reservMsg", c.param("reservMsg"))
					.put("reservStatus", STATES.get(0)).put("starLevel", 0).put("commentContent", "");
			s.table("reservations").put(r);
			return StandInServer.ok(null).put("message", "预约成功");
		});
		s.route(PROPERTY + SERV + "details.do", c -> {
			JSONObject r = s.first("reservations", "reservId", c.param("reservId"));
			return r == null ? StandInServer.fail("预约不存在") : StandInServer.ok(r);
		});
		s.route(OWNER + SERV + "cancel.do", c -> change(s, c.param("reservId"), c.param("userId"), "已取消", "取消预约成功", "未分派", "分派中", "已分派"));
		s.route(PROPERTY + SERV + "confirmResult.do", c -> change(s, c.param("reservId"), null, "已完成", "确认成功", "已分派"));
		s.route(OWNER + "reservationServ/reservationServCommentController/add.do", c -> {
			JSONObject answer = change(s, c.param("reservId"), c.param("userId"), "已评价", "评价成功", "已完成");
			if (answer.getInt("status") == 0) {
				s.first("reservations", "reservId", c.param("reservId")).put("commentContent", c.param("commentContent"))
						.put("starLevel", Integer.parseInt(c.param("starLevel")));
			}
			return answer;
		});
		// the screen takes status 1 as deleted
		s.route(OWNER + SERV + "visible.do", c -> {
			JSONObject r = s.first("reservations", "reservId", c.param("reservId"));
			if (r == null || !Arrays.asList("已取消", "已评价").contains(r.optString("reservStatus"))) {
				return new JSONObject().put("status", 400).put("message", "不能删除");
			}
			r.put("visible", false);
			return new JSONObject().put("status", 1).put("message", "删除成功");
		});
	}

	/** moves a reservation (of the user, when given) from one of the states to the next one */
	static JSONObject change(StandInServer s, String reservId, String userId, String next, String message, String... from) throws Exception {
		JSONObject r = s.first("reservations", "reservId", reservId);
		if (r == null || userId != null && !userId.equals(r.optString("userId")) || !Arrays.asList(from).contains(r.optString("reservStatus"))) {
			return StandInServer.fail("当前状态不能" + message.substring(0, 2));
		}
		r.put("reservStatus", next);
		return StandInServer.ok(null).put("message", message);
	}
}
