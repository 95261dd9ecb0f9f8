/*
 * Stand-in for the app's own backend (not the real server): group buying, flash sales, coupons and
 * deliveries. Deals, orders, deliveries, flash sales and coupons come from groupbuy.json; placing an
 * order, booking or cancelling a delivery, rating and claiming a coupon change the store.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the group-buy, flash-sale, coupon and delivery routes on a StandInServer after seeding
 * from groupbuy.json and appending two seeded arrays to the tables shared with other parts. newRow
 * builds order and delivery rows from the request parameters. Booking or cancelling a delivery
 * changes the order through surplus. List routes page with page, or with after for flash sales.
 */
public class GroupBuyRoutes {

	static final String OWNER = AccountRoutes.OWNER;
	static final String PANIC = "shopmycellapp/control/bottom/PanicBuyController/";

	public static void register(final StandInServer s) throws Exception {
		s.seed("groupbuy.json");
		// 订单与抢购两表也由其他部分播种：本文件的行加进去，不替换
		join(s, "groupBuyOrders", "orders");
		join(s, "flashSales", "panicBuys");
		// 团购
		s.route(OWNER + "shop/groupBuyController/list.do", c -> StandInServer.ok(page(s.find("groupBuys", "houseId", c.param("houseId")), c)));
		s.route(OWNER + "shop/groupBuyController/details.do", c -> one(s.first("groupBuys", "groupBuyId", c.param("groupBuyId"))));
		// 团购订单(orderType 1)与服务订单共用
		s.route(OWNER + "orderItem/orderItemController/add.do", c -> {
			JSONObject order = newRow(s, c, "orderId");
			JSONObject shop = s.first("shops", "shopId", c.param("shopId"));
			if (shop != null) {
				order.put("shopName", shop.optString("shopName")).put("logoPath", shop.optString("logoPath"));
			}
			// An orderType of 1 starts as unpaid, and any other type starts as pending.
			order.put("orderStatus", "1".equals(c.param("orderType")) ? "未支付" : "待处理").put("isComment", 0);
			s.table("orders").put(order);
			return StandInServer.ok(order.get("orderId"));
		});
		s.route(OWNER + "orderItem/orderItemController/find.do", c -> one(s.first("orders", "orderId", c.param("orderId"))));
		s.route(OWNER + "orderItem/orderItemCommentController/add.do", c -> comment(s, c, "orders"));
		s.route(OWNER + "shop/groupBuyController/myGroupBuyList.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject order : newestFirst(s.find("orders", "userId", c.param("userId")))) {
				if (c.param("orderType").equals(order.optString("orderType"))) {
					rows.add(merge(s.first("groupBuys", "groupBuyId", order.optString("temp1")), order));
				}
			}
			return StandInServer.ok(page(rows, c));
		});
		// 商品订单
		s.route(OWNER + "goods/goodsOrderController/add.do", c -> {
			JSONObject order = merge(s.first("goods", "goodsId", c.param("goodsId")), newRow(s, c, "orderId"));
			order.put("orderStatus", "未支付").put("orderStatusCode", "1").put("isComment", "0").put("temp1", "0");
			s.table("goodsOrders").put(order);
			return StandInServer.ok(order.get("orderId"));
		});
		s.route(OWNER + "goods/goodsOrderController/myGoodsList.do", c -> StandInServer.ok(page(newestFirst(s.find("goodsOrders", "userId", c.param("userId"))), c)));
		s.route(OWNER + "goods/goodsOrderController/goodsOrderDetail.do", c -> one(s.first("goodsOrders", "orderId", c.param("orderId"))));
		s.route(OWNER + "goods/goodsOrderController/orderReceipt.do", c -> {
			JSONObject order = s.first("goodsOrders", "orderId", c.param("orderId"));
			if (order == null) {
				return StandInServer.fail("订单不存在");
			}
			order.put("orderStatus", "已完成").put("orderStatusCode", "4");
			return said("已确认收货");
		});
		s.route(OWNER + "goods/goodsOrderController/cancelOrder.do", c -> {
			JSONObject order = s.first("goodsOrders", "orderId", c.param("orderId"));
			if (order == null) {
				return StandInServer.fail("订单不存在");
			}
			s.remove("goodsOrders", order);
			return said("订单已取消");
		});
		s.route(OWNER + "goods/goodsOrderCommentController/add.do", c -> comment(s, c, "goodsOrders"));
		deliveries(s, false);
		deliveries(s, true);
		// 抢购
		s.route(PANIC + "refreshPanicBuyByCustomer.do", c -> infos(after(s.find("panicBuys", "houseId", c.param("houseId")), "")));
		s.route(PANIC + "loadPanicBuyByCustomer.do", c -> infos(after(s.find("panicBuys", "houseId", c.param("houseId")), c.param("panicBuyId"))));
		s.route(PANIC + "queryPanicBuyDetailByCustomer.do", c -> {
			JSONObject info = s.first("panicBuys", "id", c.param("panicBuyId"));
			JSONArray imgs = new JSONArray();
			JSONArray paths = info.optJSONArray("imgDetails");
			for (int i = 0; paths != null && i < paths.length(); i++) {
				imgs.put(new JSONObject().put("id", i + 1).put("panicBuyId", info.get("id")).put("imgUrl", paths.get(i)));
			}
			return new JSONObject().put("code", bought(s, c.param("userName"), info.optString("id")) ? "1" : "0")
					.put("imgUrls", imgs).put("info", info).put("shop", s.first("panicShops", "shopId", info.optString("shopId")));
		});
		s.route(PANIC + "refreshPanicBuyInCustomerCenter.do", c -> infos(myBuys(s, c, "")));
		s.route(PANIC + "loadPanicBuyInCustomerCenter.do", c -> infos(myBuys(s, c, c.param("panicBuyId"))));
		// 优惠券
		s.route(OWNER + "privilege/privilegeController/list.do", c -> StandInServer.ok(page(s.find("privileges", "houseId", c.param("houseId")), c)));
		s.route(OWNER + "privilege/privilegeController/findContent.do", c -> {
			JSONObject priv = s.first("privileges", "privId", c.param("privId"));
			return one(priv == null ? null : merge(priv, new JSONObject().put("userId", claimed(s, c) ? c.param("userId") : "")));
		});
		s.route(OWNER + "privilege/privilegeActivityController/add.do", c -> {
			if (claimed(s, c)) {
				return StandInServer.fail("您已领取过该优惠券");
			}
			s.table("privilegeClaims").put(new JSONObject().put("userId", c.param("userId")).put("privId", c.param("privId")).put("createTime", now()));
			return said("领取成功");
		});
		s.route(OWNER + "privilege/privilegeActivityController/find.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject claim : newestFirst(s.find("privilegeClaims", "userId", c.param("userId")))) {
				rows.add(s.first("privileges", "privId", claim.optString("privId")));
			}
			return StandInServer.ok(page(rows, c));
		});
	}

	/** 团购配送(distribution...)或商品配送(goods/goodsDistribution...)：预约、列表、取消、物流、评价 */
	private static void deliveries(final StandInServer s, final boolean goods) {
		String p = OWNER + (goods ? "goods/goodsDistribution" : "distribution/distribution");
		final String table = goods ? "goodsDistributions" : "distributions";
		final String orders = goods ? "goodsOrders" : "orders";
		s.route(p + "Controller/add.do", c -> {
			JSONObject order = s.first(orders, "orderId", c.param("orderId"));
			if (order == null) {
				return StandInServer.fail("订单不存在");
			}
			s.table(table).put(newRow(s, c, "distributionId").put("distributionStatus", 1).put("isComment", 0));
			surplus(order, goods, -1);
			return said("预约成功");
		});
		s.route(p + "Controller/list.do", c -> {
			JSONObject order = s.first(orders, "orderId", c.param("orderId"));
			JSONObject title = goods ? order : s.first("groupBuys", "groupBuyId", order.optString("temp1"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : newestFirst(s.find(table, "orderId", c.param("orderId")))) {
				rows.add(merge(d, new JSONObject().put(goods ? "goodsName" : "title", title.optString(goods ? "goodsName" : "title"))));
			}
			return StandInServer.ok(page(rows, c));
		});
		s.route(p + "Controller/" + (goods ? "cancelGoodsDistribution.do" : "cancelDistribution.do"), c -> {
			JSONObject d = s.first(table, "distributionId", c.param("distributionId"));
			// Only a delivery still at status 1, the value add gives it, can be cancelled. It then
			// becomes 4, and surplus returns the booking to its order.
			if (d == null || d.optInt("distributionStatus") != 1) {
				return StandInServer.fail("该配送不能取消");
			}
			d.put("distributionStatus", 4);
			surplus(s.first(orders, "orderId", d.optString("orderId")), goods, 1);
			return said("配送已取消");
		});
		s.route(p + "DetailController/list.do", c -> StandInServer.ok(new JSONArray(s.find(goods ? "goodsDistributionDetails" : "distributionDetails", "distributionId", c.param("distributionId")))));
		s.route(p + "CommentController/add.do", c -> {
			JSONObject d = s.first(table, "distributionId", c.param("distributionId"));
			if (d == null) {
				return StandInServer.fail("配送不存在");
			}
			d.put("isComment", 1).put("distributionContent", c.param("distributionContent")).put("starLevel", c.param("starLevel"));
			return said("评价成功");
		});
	}

	/** 团购订单的剩余配送次数增减；商品订单以temp1标记是否已预约配送 */
	private static void surplus(JSONObject order, boolean goods, int change) throws Exception {
		if (goods) {
			order.put("temp1", change < 0 ? "1" : "0");
		} else {
			order.put("distributionSurplusNum", order.optInt("distributionSurplusNum") + change);
		}
	}

	/** 订单评价：记下评价，订单变为已评价并带上星级 */
	private static JSONObject comment(StandInServer s, StandInServer.Call c, String orders) throws Exception {
		JSONObject order = s.first(orders, "orderId", c.param("orderId"));
		if (order == null) {
			return StandInServer.fail("订单不存在");
		}
		// Goods orders keep isComment as a string and the other orders keep it as a number,
		// matching the "0" and 0 their add routes set.
		order.put("isComment", orders.equals("goodsOrders") ? "1" : 1).put("starLevel", c.param("starLevel")).put("orderStatus", "已评价");
		s.table(orders.equals("goodsOrders") ? "goodsOrderComments" : "orderComments").put(new JSONObject(c.params));
		return said("评价成功");
	}

	/** 用户的抢购记录(按抢购id接在after之后) */
	private static List<JSONObject> myBuys(StandInServer s, StandInServer.Call c, String after) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : s.find("panicBuyRecords", "userName", c.param("userName"))) {
			JSONObject panic = s.first("panicBuys", "id", r.optString("panicBuyId"));
			rows.add(merge(panic, new JSONObject().put("panicCode", r.get("panicCode")).put("useFlag", r.get("useFlag"))));
		}
		return after(rows, after);
	}

	private static boolean bought(StandInServer s, String userName, String panicBuyId) throws Exception {
		for (JSONObject r : s.find("panicBuyRecords", "userName", userName)) {
			if (panicBuyId.equals(r.optString("panicBuyId"))) {
				return true;
			}
		}
		return false;
	}

	private static boolean claimed(StandInServer s, StandInServer.Call c) throws Exception {
		for (JSONObject claim : s.find("privilegeClaims", "userId", c.param("userId"))) {
			if (c.param("privId").equals(claim.optString("privId"))) {
				return true;
			}
		}
		return false;
	}

	/** 抢购的分页(同首页部分)：id大的在前，加载更多时给id小于after的，每次4条 */
	private static List<JSONObject> after(List<JSONObject> rows, String after) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			// For ids 12, 9, 7, 5, 3 and after=10, the rows 9, 7, 5 and 3 remain; the descending
			// sort then puts them in that order, and at most four are returned.
			if (after.isEmpty() || row.optInt("id") < Integer.parseInt(after)) {
				out.add(row);
			}
		}
		Collections.sort(out, (a, b) -> b.optInt("id") - a.optInt("id"));
		return out.subList(0, Math.min(4, out.size()));
	}

	/** adds the rows of the data file's array from to the table to */
	private static void join(StandInServer s, String from, String to) throws Exception {
		JSONArray rows = s.table(from);
		for (int i = 0; i < rows.length(); i++) {
			s.table(to).put(rows.get(i));
		}
	}

	private static JSONObject infos(List<JSONObject> rows) throws Exception {
		return new JSONObject().put("infos", new JSONArray(rows));
	}

	/** page从1起，每页maxResult条 */
	private static JSONArray page(List<JSONObject> rows, StandInServer.Call c) {
		return StandInServer.page(rows, Integer.parseInt(c.param("page")) - 1, Integer.parseInt(c.param("maxResult")));
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		// Reverses the given list in place and returns that same list.
		Collections.reverse(rows);
		return rows;
	}

	/** a row of the request's parameters with a new id and the creation time */
	private static JSONObject newRow(StandInServer s, StandInServer.Call c, String idField) throws Exception {
		JSONObject row = new JSONObject(c.params);
		row.remove("mobileType");
		row.remove("systemType");
		return row.put(idField, String.valueOf(s.newId())).put("createTime", now());
	}

	/** a copy of base (may be null) with the fields of over */
	private static JSONObject merge(JSONObject base, JSONObject over) throws Exception {
		// base is copied through its string form, so putting fields on the result leaves the
		// stored row unchanged; fields of over replace any of the same name.
		JSONObject row = base == null ? new JSONObject() : new JSONObject(base.toString());
		for (java.util.Iterator<String> keys = over.keys(); keys.hasNext();) {
			String key = keys.next();
			row.put(key, over.get(key));
		}
		return row;
	}

	private static JSONObject one(JSONObject row) throws Exception {
		return row == null ? StandInServer.fail("记录不存在") : StandInServer.ok(row);
	}

	private static JSONObject said(String message) throws Exception {
		return StandInServer.ok(null).put("message", message);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
