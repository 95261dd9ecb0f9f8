/*
 * Stand-in for the app's own backend (not the real server): the property-service addresses.
 * Bills, notices, butlers, phone book entries and requests come from property.json; a complaint or
 * vehicle request is kept in the store.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PropertyRoutes {

	public static void register(final StandInServer s) throws Exception {
		s.seed("property.json");
		s.route(AccountRoutes.OWNER + "cost/costController/list.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject cost : s.find("costs", "houseId", c.param("houseId"))) {
				if (cost.optString("houseNum").equals(c.param("houseNum"))
						&& cost.optString("costType").equals(c.param("costType"))) {
					rows.add(cost);
				}
			}
			return StandInServer.ok(page(rows, c));
		});
		s.route(AccountRoutes.OWNER + "news/newsController/list.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject news : s.find("news", "houseId", c.param("houseId"))) {
				if (news.optString("newsType").equals(c.param("newsType"))) {
					rows.add(news);
				}
			}
			return StandInServer.ok(page(rows, c));
		});
		s.route(AccountRoutes.OWNER + "news/newsController/findContent.do", c -> {
			JSONObject news = s.first("news", "newsId", c.param("newsId"));
			return news == null ? StandInServer.fail("该信息不存在") : StandInServer.ok(news.optString("content"));
		});
		s.route("mycellapp/property/system/employeeController/find.do", c -> {
			JSONObject user = s.first("users", "userId", c.param("userId"));
			JSONObject employee = user == null ? null : s.first("employees", "houseId", user.optString("houseId"));
			return employee == null ? StandInServer.fail("暂无物业管家") : StandInServer.ok(employee);
		});
		s.route(AccountRoutes.OWNER + "house/convenienceController/list.do", c -> {
			return StandInServer.ok(new org.json.JSONArray(s.find("conveniences", "houseId", c.param("houseId"))));
		});
		s.route(AccountRoutes.OWNER + "complaint/complaintController/add.do", c -> {
			JSONObject row = new JSONObject();
			row.put("complaintId", s.newId());
			for (String key : new String[] {"userId", "houseId", "ownerName", "carNum", "content", "upload", "recordMsg"}) {
				if (c.params.containsKey(key)) {
					row.put(key, c.param(key));
				}
			}
			s.table("complaints").put(row);
			return StandInServer.ok(null).put("message", "提交成功");
		});
	}

	/** The page (from 1) of maxResult rows that the screen asks for. */
	private static org.json.JSONArray page(List<JSONObject> rows, StandInServer.Call c) {
		return StandInServer.page(rows, Integer.parseInt(c.param("page")) - 1, Integer.parseInt(c.param("maxResult")));
	}
}
