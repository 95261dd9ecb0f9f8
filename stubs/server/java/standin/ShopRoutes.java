/*
 * Stand-in for the app's own backend (not the real server): shops, their goods, and the service
 * orders placed with them (added, found and commented in GroupBuyRoutes, which serves both kinds).
 * Shops and goods come from shop.json; an order added shows up in the
 * user's list, and receipt or a comment changes its state in later reads.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopRoutes {

	static final String OWNER = "mycellapp/owner/";

	public static void register(final StandInServer s) throws Exception {
		s.seed("shop.json");
		// 商户列表：类型(flag 0全部 1认证 2未认证)、距离(distanceType 1:500米 2:1000米 3:全部)
		s.route(OWNER + "shop/shopController/list.do", c -> {
			int flag = Integer.parseInt(c.param("flag"));
			double max = new double[] {500, 1000, Double.MAX_VALUE}[Integer.parseInt(c.param("distanceType")) - 1];
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject shop : s.find("shops", "categoryList", c.param("categoryList"))) {
				boolean certified = "1".equals(shop.optString("flag"));
				if ((flag == 0 || certified == (flag == 1)) && shop.getDouble("distance") <= max) {
					rows.add(shop);
				}
			}
			return StandInServer.ok(page(rows, c));
		});
		// 商户详情，带第一页商品
		s.route(OWNER + "shop/shopController/details.do", c -> {
			JSONObject shop = s.first("shops", "shopId", c.param("shopId"));
			if (shop == null) {
				return StandInServer.fail("商户不存在");
			}
			JSONObject result = new JSONObject(shop.toString());
			result.put("goodsList", StandInServer.page(s.find("goods", "shopId", c.param("shopId")), 0, PAGESIZE));
			return StandInServer.ok(result);
		});
		s.route(OWNER + "goods/goodsController/list.do", c -> {
			return StandInServer.ok(page(s.find("goods", "shopId", c.param("shopId")), c));
		});
		s.route(OWNER + "goods/goodsController/goodsDetail.do", c -> {
			JSONObject goods = s.first("goods", "goodsId", c.param("goodsId"));
			return goods == null ? StandInServer.fail("商品不存在") : StandInServer.ok(goods);
		});
		// 我的订单：新的在前
		s.route(OWNER + "orderItem/orderItemController/list.do", c -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject order : s.find("orders", "userId", c.param("userId"))) {
				if (order.optString("orderType").equals(c.param("orderType"))) {
					rows.add(order);
				}
			}
			Collections.reverse(rows);
			return StandInServer.ok(page(rows, c));
		});
		// 确认收货：只有本人已发货的订单
		s.route(OWNER + "orderItem/orderItemController/orderReceipt.do", c -> {
			JSONObject order = s.first("orders", "orderId", c.param("orderId"));
			if (order == null || !order.optString("userId").equals(c.param("userId"))
					|| !"已发货".equals(order.optString("orderStatus"))) {
				return StandInServer.fail("订单不能收货");
			}
			order.put("orderStatus", "已完成");
			return StandInServer.ok(null);
		});
	}

	static final int PAGESIZE = 5;

	/** page is counted from 1, maxResult rows each */
	static JSONArray page(List<JSONObject> rows, StandInServer.Call c) {
		return StandInServer.page(rows, Integer.parseInt(c.param("page")) - 1, Integer.parseInt(c.param("maxResult")));
	}
}
