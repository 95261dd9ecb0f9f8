/*
 * Stand-in for the app's own backend (not the real server): the neighbourhood addresses. Posts with
 * their activity sign-ups, the talk feed with its comments, and reverse group-buys with their
 * participants come from near.json; publishing, commenting, signing up, closing and deleting change
 * the store. Uploaded pictures are kept as files under mycell/upload.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearRoutes {

	static final String OP = AccountRoutes.OWNER + "operation/";
	static final String SHOW = AccountRoutes.OWNER + "showMyself/";
	static final String REV = AccountRoutes.OWNER + "shop/";
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	interface Row {
		JSONObject of(JSONObject row) throws Exception;
	}

	public static void register(final StandInServer s) throws Exception {
		s.seed("near.json");
		Row post = o -> new JSONObject(o.toString()).put("image", o.getJSONArray("picPath").optString(0));
		Row groupBuy = g -> new JSONObject(g.toString())
				.put("activityCount", s.find("revActivities", "revGroupBuyId", g.optString("revGroupBuyId")).size());

		// 邻里圈发布：一类(oprateType)，type 1本小区、否则同城
		s.route(OP + "operationController/list.do", c -> {
			String region = region(s, c.param("houseId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.find("operations", "oprateType", c.param("oprateType"))) {
				String house = o.optString("houseId");
				if (o.optInt("temp1") != 4 && ("1".equals(c.param("type")) ? house.equals(c.param("houseId")) : region.equals(region(s, house)))) {
					rows.add(o);
				}
			}
			return StandInServer.ok(page(rows, c, post));
		});
		// 我的发布，oprateType 0为全部
		s.route(OP + "operationController/findByType.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject o : s.find("operations", "userId", c.param("userId"))) {
				if (o.optInt("temp1") != 4 && ("0".equals(c.param("oprateType")) || o.optString("oprateType").equals(c.param("oprateType")))) {
					rows.add(o);
				}
			}
			return StandInServer.ok(page(rows, c, post));
		});
		s.route(OP + "operationController/details.do", c -> {
			JSONObject o = s.first("operations", "operationId", c.param("operationId"));
			return o == null ? StandInServer.fail("信息不存在") : StandInServer.ok(named(s, o)
					.put("activityList", new JSONArray(s.find("activities", "operationId", o.optString("operationId")))));
		});
		s.route(OP + "operationController/add.do", c -> {
			String end = c.param("endTime");
			JSONObject o = new JSONObject().put("operationId", String.valueOf(s.newId())).put("userId", c.param("userId"))
					.put("houseId", c.param("houseId")).put("oprateType", c.param("oprateType")).put("theme", c.param("theme"))
					.put("oprateDetail", c.param("oprateDetail")).put("telephone", c.param("telephone")).put("createTime", now())
					.put("endTime", end.isEmpty() ? "" : TIME.format(TIME.parse(end.replace('/', '-'))))
					.put("picPath", pictures(s, c.param("upload"), "near")).put("temp1", 1);
			s.table("operations").put(o);
			// the publish screens read the new post at the top level, its theme as "themt"
			return StandInServer.ok(null).put("message", "发布成功").put("operationId", o.get("operationId"))
					.put("themt", o.get("theme")).put("createTime", o.get("createTime"));
		});
		// temp1 3关闭，4删除
		s.route(OP + "operationController/editStatus.do", c -> {
			JSONObject o = s.first("operations", "operationId", c.param("operationId"));
			if (o == null || !o.optString("userId").equals(c.param("userId"))) {
				return StandInServer.fail("只能修改自己的发布");
			}
			o.put("temp1", Integer.parseInt(c.param("temp1")));
			return StandInServer.ok(null).put("message", o.optInt("temp1") == 4 ? "删除成功" : "关闭成功");
		});
		// 活动报名(type 1)与取消(type 2)
		s.route(OP + "activityController/update.do", c -> {
			if ("2".equals(c.param("type"))) {
				JSONObject a = s.first("activities", "activityId", c.param("activityId"));
				if (a == null) {
					return StandInServer.fail("尚未报名");
				}
				s.remove("activities", a);
				return StandInServer.ok(null).put("message", "已取消报名");
			}
			JSONObject o = s.first("operations", "operationId", c.param("operationId"));
			if (o == null || o.optInt("temp1") != 1) {
				return StandInServer.fail("活动已关闭");
			}
			for (JSONObject a : s.find("activities", "operationId", c.param("operationId"))) {
				if (a.optString("userid").equals(c.param("userId"))) {
					return StandInServer.fail("您已报名");
				}
			}
			JSONObject a = new JSONObject().put("activityId", String.valueOf(s.newId())).put("operationId", c.param("operationId"))
					.put("userid", c.param("userId")).put("activityName", c.param("activityName"))
					.put("activityPhone", c.param("activityPhone"));
			s.table("activities").put(a);
			return StandInServer.ok(new JSONObject(a.toString()).put("userId", c.param("userId"))).put("message", "报名成功");
		});

		// 我型我秀：本小区的动态，带userId时只要此人的
		s.route(SHOW + "showMyselfController/list.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : s.find("shows", "houseId", c.param("houseId"))) {
				if (c.param("userId").isEmpty() || p.optString("userId").equals(c.param("userId"))) {
					rows.add(p);
				}
			}
			return StandInServer.ok(page(rows, c, p -> show(s, p)));
		});
		s.route(SHOW + "showMyselfController/add.do", c -> {
			JSONObject p = new JSONObject().put("showMyselfId", String.valueOf(s.newId())).put("userId", c.param("userId"))
					.put("houseId", c.param("houseId")).put("content", c.param("content"))
					.put("picPath", pictures(s, c.param("upload"), "show")).put("time", now());
			s.table("shows").put(p);
			return StandInServer.ok(show(s, p)).put("message", "发表成功");
		});
		s.route(SHOW + "showMyselfController/editStatus.do", c -> {
			JSONObject p = s.first("shows", "showMyselfId", c.param("showMyselfId"));
			if (p == null || !p.optString("userId").equals(c.param("userId"))) {
				return StandInServer.fail("只能删除自己的动态");
			}
			s.remove("shows", p);
			return StandInServer.ok(null).put("message", "删除成功");
		});
		s.route(SHOW + "showMyselfCommentController/add.do", c -> {
			if (s.first("shows", "showMyselfId", c.param("showMyselfId")) == null) {
				return StandInServer.fail("动态已删除");
			}
			JSONObject r = new JSONObject().put("showMyselfCommentId", String.valueOf(s.newId()))
					.put("showMyselfId", c.param("showMyselfId")).put("fromId", c.param("fromId"))
					.put("fromPetname", c.param("fromPetname")).put("fromHeadUrl", user(s, c.param("fromId")).optString("headUrl"))
					.put("userId", c.param("userId")).put("petname", c.param("petname"))
					.put("toHeadUrl", user(s, c.param("userId")).optString("headUrl")).put("commentContent", c.param("commentContent"))
					.put("picPath", pictures(s, c.param("upload"), "show")).put("commentTime", now());
			s.table("showComments").put(r);
			return StandInServer.ok(r).put("message", "评论成功");
		});

		// 反向团购，status 1进行中、3关闭、4删除
		s.route(REV + "revGroupBuyController/list.do", c -> StandInServer.ok(page(live(s, "houseId", c.param("houseId")), c, groupBuy)));
		s.route(REV + "revGroupBuyController/myList.do", c -> StandInServer.ok(page(live(s, "userId", c.param("userId")), c, groupBuy)));
		s.route(REV + "revGroupBuyController/details.do", c -> {
			JSONObject g = s.first("revGroupBuys", "revGroupBuyId", c.param("revGroupBuyId"));
			return g == null ? StandInServer.fail("团购不存在") : StandInServer.ok(named(s, groupBuy.of(g))
					.put("activityList", new JSONArray(s.find("revActivities", "revGroupBuyId", g.optString("revGroupBuyId")))));
		});
		s.route(REV + "revGroupBuyController/add.do", c -> {
			JSONObject g = new JSONObject().put("revGroupBuyId", String.valueOf(s.newId())).put("userId", c.param("userId"))
					.put("houseId", c.param("houseId")).put("revGroupBuyName", c.param("revGroupBuyName"))
					.put("shopPrice", c.param("shopPrice")).put("revGroupBuyPrice", c.param("revGroupBuyPrice"))
					.put("revGroupBuyNum", c.param("revGroupBuyNum")).put("startTime", now())
					.put("endTime", TIME.format(TIME.parse(c.param("endTime").replace('/', '-')))).put("telephone", c.param("telephone"))
					.put("remark", c.param("remark")).put("picPath", pictures(s, c.param("upload"), "group")).put("status", 1);
			s.table("revGroupBuys").put(g);
			return StandInServer.ok(groupBuy.of(g)).put("message", "发布成功");
		});
		s.route(REV + "revGroupBuyController/editStatus.do", c -> {
			JSONObject g = s.first("revGroupBuys", "revGroupBuyId", c.param("revGroupBuyId"));
			if (g == null || !g.optString("userId").equals(c.param("userId"))) {
				return StandInServer.fail("只能修改自己的团购");
			}
			g.put("status", Integer.parseInt(c.param("status")));
			return StandInServer.ok(null).put("message", g.optInt("status") == 4 ? "删除成功" : "关闭成功");
		});
		s.route(REV + "revActivityController/add.do", c -> {
			JSONObject g = s.first("revGroupBuys", "revGroupBuyId", c.param("revGroupBuyId"));
			if (g == null || g.optInt("status") != 1) {
				return StandInServer.fail("团购已关闭");
			}
			List<JSONObject> joined = s.find("revActivities", "revGroupBuyId", c.param("revGroupBuyId"));
			for (JSONObject a : joined) {
				if (a.optString("activityUserId").equals(c.param("userId"))) {
					return StandInServer.fail("您已报名");
				}
			}
			if (joined.size() >= g.optInt("revGroupBuyNum")) {
				return StandInServer.fail("组团人数已满！");
			}
			JSONObject a = new JSONObject().put("activityId", String.valueOf(s.newId())).put("revGroupBuyId", c.param("revGroupBuyId"))
					.put("activityUserId", c.param("userId")).put("activityName", c.param("activityName"))
					.put("activityPhone", c.param("activityPhone"));
			s.table("revActivities").put(a);
			return StandInServer.ok(new JSONObject(a.toString()).put("userId", c.param("userId"))).put("message", "报名成功");
		});
		s.route(REV + "revActivityController/cancel.do", c -> {
			JSONObject a = s.first("revActivities", "activityId", c.param("activityId"));
			if (a == null || !a.optString("activityUserId").equals(c.param("userId"))) {
				return StandInServer.fail("尚未报名");
			}
			s.remove("revActivities", a);
			return StandInServer.ok(null).put("message", "已取消报名");
		});
	}

	/** newest first; page counts from 1, maxResult rows a page */
	static JSONArray page(List<JSONObject> rows, StandInServer.Call c, Row row) throws Exception {
		Collections.reverse(rows);
		JSONArray page = StandInServer.page(rows, Integer.parseInt(c.param("page")) - 1, Integer.parseInt(c.param("maxResult")));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			out.put(row.of(page.getJSONObject(i)));
		}
		return out;
	}

	/** the group-buys of a house or a user that are not deleted */
	static List<JSONObject> live(StandInServer s, String field, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : s.find("revGroupBuys", field, value)) {
			if (g.optInt("status") != 4) {
				rows.add(g);
			}
		}
		return rows;
	}

	/** a copy of the row with its author's petname and realName */
	static JSONObject named(StandInServer s, JSONObject row) throws Exception {
		JSONObject u = user(s, row.optString("userId"));
		return new JSONObject(row.toString()).put("petname", u.optString("petname")).put("realName", u.optString("realName"));
	}

	static JSONObject show(StandInServer s, JSONObject p) throws Exception {
		return named(s, p).put("headUrl", user(s, p.optString("userId")).optString("headUrl"))
				.put("replyList", new JSONArray(s.find("showComments", "showMyselfId", p.optString("showMyselfId"))));
	}

	static JSONObject user(StandInServer s, String userId) throws Exception {
		JSONObject u = s.first("users", "userId", userId);
		return u == null ? new JSONObject() : u;
	}

	static String region(StandInServer s, String houseId) throws Exception {
		JSONObject h = s.first("houses", "houseId", houseId);
		return h == null ? "house " + houseId : h.optString("regionId");
	}

	static String now() {
		return TIME.format(new Date());
	}

	/** stores each Base64 picture of a comma-joined upload as a file; its paths */
	static JSONArray pictures(StandInServer s, String upload, String dir) {
		JSONArray paths = new JSONArray();
		for (String data : upload.split(",")) {
			if (!data.trim().isEmpty()) {
				String path = "/" + dir + "/" + s.newId() + ".jpg";
				s.files.put("mycell/upload" + path, Base64.getMimeDecoder().decode(data));
				paths.put(path);
			}
		}
		return paths;
	}
}
