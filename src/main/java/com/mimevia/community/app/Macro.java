/*
 * Holds the app's fixed lookup data as static members: status-code maps filled once by static
 * initializers when the class is first used, and methods that each build a list of label entries.
 * Every list method allocates a new ArrayList on each call and adds entries in a fixed order, so a
 * caller may sort or trim its own copy without affecting later callers. The maps are the opposite
 * case: each is one shared HashMap that any class can read and change. Ids are local to each list,
 * so the same label can carry different ids in different lists.
 */
package com.mimevia.community.app;

import com.mimevia.community.R;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.entity.FunctionGuideEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and declares no constructor, so the default public one remains. Nothing
 * here needs an instance.
 */
public class Macro {
	/**
	 * DATA is the only final field. The other fields are plain public statics, so any class can
	 * reassign them at runtime, and every later reader sees the new value.
	 */
	public static final String DATA = "DATA_MYHOUSE";
	/**
	 * PAGESIZE is a String, not an int, so numeric use needs parsing. For example,
	 * Integer.parseInt("5") yields 5.
	 */
	public static String PAGESIZE = "5";
	public static String SPLITSTR = ",";

	/**
	 * These codes are Strings, so compare them with equals rather than ==.
	 */
	public static String NOTICE_ONE = "1";
	public static String NOTICE_TWO = "2";
	public static String NOTICE_THREE = "3";

	/**
	 * "3" and "4" are also used as NOTICE_THREE and as isPayFee keys. A bare value therefore does
	 * not tell which code family it belongs to.
	 */
	public static String NEAR_FLEA_THREE = "3";
	public static String NEAR_FLEA_THOUYR = "4";

	/**
	 * Created at its declaration and filled by the following static block. The keys are Integer 1
	 * to 4. get compiles with any Object, so a String "1" lookup compiles but finds nothing and
	 * returns null.
	 */
	public static Map<Integer, String> peisongMap = new HashMap<Integer, String>();
	/**
	 * These two stay null until the static block below assigns them. That block runs during class
	 * initialization, before any outside code can read the fields, so callers always see them
	 * filled.
	 */
	public static Map<String, String> cerfireMap;
	public static Map<String, String> isPayFee;
	static {
		peisongMap.put(1, "待配送");
		peisongMap.put(2, "配送中");
		peisongMap.put(3, "配送完成");
		peisongMap.put(4, "取消配送");

		// Only the String keys "1" and "2" are present. Any other key, including null, makes get
		// return null.
		cerfireMap = new HashMap<String, String>();
		cerfireMap.put("1", "小区业主");
		cerfireMap.put("2", "您还不是该小区的业主哦！");

		// Keys "1" to "3" only. For example, isPayFee.get("4") returns null, so code that shows a
		// payment status must handle an unknown code.
		isPayFee = new HashMap<String, String>();
		isPayFee.put("1", "未缴费");
		isPayFee.put("2", "支付宝已缴,等待物业确认");
		isPayFee.put("3", "已缴费");

	}

	/**
	 * Filled by a second static block. Static initializers run in textual order, so this one runs
	 * after the block that fills the three maps above.
	 */
	public static Map<Integer, String> preServiceMap;
	static {
		preServiceMap = new HashMap<Integer, String>();
		preServiceMap.put(1, "未分派");
		preServiceMap.put(2, "已分派");
		preServiceMap.put(3, "评价");
		preServiceMap.put(4, "已完成");

	}

	/**
	 * Keys are 1 to 8. The labels under keys 5 to 8 equal getHomeLease's labels for ids 1 to 4, so
	 * a getHomeLease id plus 4 gives the matching key here (id 2 maps to key 6). getNearCirList
	 * ids 2 and 3 carry the labels of keys 1 and 2.
	 */
	public static Map<Integer, String> houseType;
	static {
		houseType = new HashMap<Integer, String>();
		houseType.put(1, "发起活动");
		houseType.put(2, "发起求助");
		houseType.put(3, "二手转让");
		houseType.put(4, "二手求购");
		houseType.put(5, "出租");
		houseType.put(6, "求租");
		houseType.put(7, "出售");
		houseType.put(8, "求购");
	}

	/*
	 * 首页菜单
	 */
	public static List<CommonEntity> getHomeList() {

		// Ten entries with ids 1 to 10 in order. The third argument is a string key rather than a
		// compiled R.drawable id, so the compiler cannot check it.
		List<CommonEntity> homeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "费用查询", "xinshouye_01");
		homeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "预约服务", "xinshouye_02");
		homeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "小区资讯", "xinshouye_03");
		homeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "周边优惠", "xinshouye_04");
		homeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "便民服务", "xinshouye_05");
		homeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "用户订单", "xinshouye_06");
		homeList.add(ce5);
		CommonEntity ce6 = new CommonEntity(7, "优惠券", "xinshouye_07");
		homeList.add(ce6);
		CommonEntity ce7 = new CommonEntity(8, "团购", "xinshouye_08");
		homeList.add(ce7);
		CommonEntity ce8 = new CommonEntity(9, "发起活动", "xinshouye_09");
		homeList.add(ce8);
		CommonEntity ce9 = new CommonEntity(10, "我型我秀", "xinshouye_10");
		homeList.add(ce9);
		return homeList;

	}

	/*
	 * 首页图标菜单
	 */
	public static List<FunctionGuideEntity> getMainItems() {

		// FunctionGuideEntity takes R.drawable constants, so removing one of these drawables
		// breaks the build instead of failing at runtime. Eight entries with ids 1 to 8.
		List<FunctionGuideEntity> list = new ArrayList<FunctionGuideEntity>();

		FunctionGuideEntity fge = new FunctionGuideEntity(1, "小区通知",
				R.drawable.xiaoqutongzhi);
		list.add(fge);

		FunctionGuideEntity fge1 = new FunctionGuideEntity(2, "限时抢购",
				R.drawable.xianshiqianggou);
		list.add(fge1);
		FunctionGuideEntity fge2 = new FunctionGuideEntity(3, "社区黄页",
				R.drawable.shequhuangye);
		list.add(fge2);
		FunctionGuideEntity fge3 = new FunctionGuideEntity(4, "物业服务",
				R.drawable.wuyefuwu);
		list.add(fge3);
		FunctionGuideEntity fge4 = new FunctionGuideEntity(5, "车辆服务",
				R.drawable.cheliangfuwu);
		list.add(fge4);
		FunctionGuideEntity fge5 = new FunctionGuideEntity(6, "邻里互助",
				R.drawable.linglihuzhu);
		list.add(fge5);
		FunctionGuideEntity fge6 = new FunctionGuideEntity(7, "社区治安",
				R.drawable.tousuyijian);
		list.add(fge6);
		FunctionGuideEntity fge7 = new FunctionGuideEntity(8, "芝麻开门",
				R.drawable.zhimakiamen);
		list.add(fge7);
		return list;
	}

	/*
	 * 物业菜单
	 */
	public static List<CommonEntity> getWuYeList() {

		// Nine entries with ids 1 to 9. Some labels also appear in getMainItems under other ids;
		// for example, "社区黄页" is 2 here and 3 there.
		List<CommonEntity> wuyeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "小区通知", "community_notice");
		wuyeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "社区黄页", "community_yellowpage");
		wuyeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "车辆认证", "car_authentication");
		wuyeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "社区缴费", "community_pay");
		wuyeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "便民服务", "easy_service");
		wuyeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "报修投诉", "repair_complaint");
		wuyeList.add(ce5);
		CommonEntity ce6 = new CommonEntity(7, "社区治安", "community_security");
		wuyeList.add(ce6);
		CommonEntity ce7 = new CommonEntity(8, "智能家居", "smart_home");
		wuyeList.add(ce7);
		CommonEntity ce8 = new CommonEntity(9, "小区监控", "community_monitor");
		wuyeList.add(ce8);
		return wuyeList;

	}

	/*
	 * 物业功能禁用菜单
	 */

	public static List<CommonEntity> getWuYeDisableList() {

		// The string keys do not follow id order: id 1 pairs with "a7" and id 4 with "a5".
		// Deriving a key from an id by arithmetic would pick the wrong entry.
		List<CommonEntity> wuyeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "物业费", "a7");
		wuyeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "车辆管理", "a6");
		wuyeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "停车费", "a8");
		wuyeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "物业管家", "a5");
		wuyeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "公共事业费", "a9");
		wuyeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "投诉建议", "a10");
		wuyeList.add(ce5);
		return wuyeList;

	}

	/*
	 * 邻里圈
	 */
	public static List<CommonEntity> getNearCirList() {
		// Ids start at 2, not 1, so list index 0 holds id 2. Using the index as the id would be
		// off by two.
		List<CommonEntity> nearCirList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(2, "发起活动", "a1");
		nearCirList.add(ce);
		CommonEntity ce1 = new CommonEntity(3, "发起求助", "a2");
		nearCirList.add(ce1);
		CommonEntity ce2 = new CommonEntity(4, "二手交易", "a3");
		nearCirList.add(ce2);
		CommonEntity ce3 = new CommonEntity(5, "房租租赁 ", "a4");
		nearCirList.add(ce3);
		return nearCirList;

	}

	/*
	 * 小区周边
	 */
	public static List<CommonEntity> getNearShopList() {
		// Twenty-four entries with ids 1 to 24 in order. Each key ends in the id padded to two
		// digits; for example, id 7 has "xiaoquzhoubian_07".
		List<CommonEntity> nearShopList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "餐饮美食", "xiaoquzhoubian_01");
		nearShopList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "宾馆住宿", "xiaoquzhoubian_02");
		nearShopList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "购物", "xiaoquzhoubian_03");
		nearShopList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "休闲娱乐", "xiaoquzhoubian_04");
		nearShopList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "教育", "xiaoquzhoubian_05");
		nearShopList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "医院", "xiaoquzhoubian_06");
		nearShopList.add(ce5);
		CommonEntity ce6 = new CommonEntity(7, "汽车服务", "xiaoquzhoubian_07");
		nearShopList.add(ce6);
		CommonEntity ce7 = new CommonEntity(8, "金融机构", "xiaoquzhoubian_08");
		nearShopList.add(ce7);
		CommonEntity ce8 = new CommonEntity(9, "政府机关", "xiaoquzhoubian_09");
		nearShopList.add(ce8);
		CommonEntity ce9 = new CommonEntity(10, "商业机构", "xiaoquzhoubian_10");
		nearShopList.add(ce9);
		CommonEntity ce10 = new CommonEntity(11, "电信服务", "xiaoquzhoubian_11");
		nearShopList.add(ce10);
		CommonEntity ce11 = new CommonEntity(12, "交通设施", "xiaoquzhoubian_12");
		nearShopList.add(ce11);
		CommonEntity ce12 = new CommonEntity(13, "邮局", "xiaoquzhoubian_13");
		nearShopList.add(ce12);
		CommonEntity ce13 = new CommonEntity(14, "美容美发", "xiaoquzhoubian_14");
		nearShopList.add(ce13);
		CommonEntity ce14 = new CommonEntity(15, "干洗", "xiaoquzhoubian_15");
		nearShopList.add(ce14);
		CommonEntity ce15 = new CommonEntity(16, "摄影图文", "xiaoquzhoubian_16");
		nearShopList.add(ce15);
		CommonEntity ce16 = new CommonEntity(17, "房屋租赁", "xiaoquzhoubian_17");
		nearShopList.add(ce16);
		CommonEntity ce17 = new CommonEntity(18, "家电维修", "xiaoquzhoubian_18");
		nearShopList.add(ce17);
		CommonEntity ce18 = new CommonEntity(19, "家政服务", "xiaoquzhoubian_19");
		nearShopList.add(ce18);
		CommonEntity ce19 = new CommonEntity(20, "彩票", "xiaoquzhoubian_20");
		nearShopList.add(ce19);
		CommonEntity ce20 = new CommonEntity(21, "搬家", "xiaoquzhoubian_21");
		nearShopList.add(ce20);
		CommonEntity ce21 = new CommonEntity(22, "宠物", "xiaoquzhoubian_22");
		nearShopList.add(ce21);
		CommonEntity ce22 = new CommonEntity(23, "送水", "xiaoquzhoubian_23");
		nearShopList.add(ce22);
		CommonEntity ce23 = new CommonEntity(24, "报亭", "xiaoquzhoubian_24");
		nearShopList.add(ce23);
		return nearShopList;

	}

	/*
	 * 房屋租赁
	 */
	public static List<CommonEntity> getHomeLease() {
		// Four entries with ids 1 to 4. The key suffixes run 03, 05, 07, 09, so they cannot be
		// built from the id with simple padding.
		List<CommonEntity> nearHomeLease = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "出租", "fangwozulin_03");
		nearHomeLease.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "求租", "fangwozulin_05");
		nearHomeLease.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "出售", "fangwozulin_07");
		nearHomeLease.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "求购", "fangwozulin_09");
		nearHomeLease.add(ce3);
		return nearHomeLease;

	}

	/*
	 * 实用工具
	 */
	public static List<CommonEntity> getToolsLifeList() {

		// Uses the four-argument CommonEntity constructor, which adds a second string after the
		// key. Twenty entries with ids 1 to 20. The keys mix "life_" and "lifes_" prefixes, and id
		// 8 uses "life_1", so every key must be kept exactly as written.
		List<CommonEntity> toolsLifeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "中国烟台", "lifes_21",
				"http://wap.yantai.gov.cn/");
		toolsLifeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "火车", "life_2",
				"http://tools.2345.com/m/lieche/?m");
		toolsLifeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "万年历", "life_3",
				"http://tools.2345.com/m/rili.htm");
		toolsLifeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "违章", "life_4",
				"http://map.baidu.com/mobile/webapp/third/peccancy");
		toolsLifeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "公交", "life_5",
				"http://m.keyunzhan.com/");
		toolsLifeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "快递", "life_6",
				"http://tools.2345.com/m/kuaidi.htm?m");
		toolsLifeList.add(ce5);
		CommonEntity ce6 = new CommonEntity(7, "彩票", "life_7",
				"http://info.3g.qq.com/g/s?aid=template&tid=sports_lottery&i_f=141");
		toolsLifeList.add(ce6);
		CommonEntity ce7 = new CommonEntity(8, "天气", "life_1",
				"http://waptianqi.2345.com/?m");
		toolsLifeList.add(ce7);
		CommonEntity ce8 = new CommonEntity(9, "身份证", "lifes_09",
				"http://3g.163.com/tools/id.html");
		toolsLifeList.add(ce8);
		CommonEntity ce9 = new CommonEntity(10, "邮编", "lifes_10",
				"http://m.youbianku.com/");
		toolsLifeList.add(ce9);
		CommonEntity ce10 = new CommonEntity(11, "长途汽车", "lifes_11",
				"http://touch.trip8080.com/");
		toolsLifeList.add(ce10);
		CommonEntity ce11 = new CommonEntity(12, "电视节目", "lifes_12",
				"http://m.tvmao.com/");
		toolsLifeList.add(ce11);
		CommonEntity ce12 = new CommonEntity(13, "空气指数", "lifes_13",
				"http://weather.china.com.cn/zhishu/1-1-1.html");
		toolsLifeList.add(ce12);
		CommonEntity ce13 = new CommonEntity(14, "单位换算", "lifes_14",
				"http://www.123cha.com/unit-converter/");
		toolsLifeList.add(ce13);
		CommonEntity ce14 = new CommonEntity(15, "个税计算", "lifes_15",
				"http://www.edai.com/jsq/grsds/");
		toolsLifeList.add(ce14);
		CommonEntity ce15 = new CommonEntity(16, "测预产期", "lifes_16",
				"http://baby.sina.com.cn/jj/prem_huli.html");
		toolsLifeList.add(ce15);
		CommonEntity ce16 = new CommonEntity(17, "测安全期", "lifes_17",
				"http://m.pcbaby.com.cn/tools/aqq/");
		toolsLifeList.add(ce16);
		CommonEntity ce17 = new CommonEntity(18, "星座速配", "lifes_18",
				"http://3g.d1xz.net/astro/aiqing/art28590.aspx");
		toolsLifeList.add(ce17);
		CommonEntity ce18 = new CommonEntity(19, "十二生肖", "lifes_19",
				"http://3g.d1xz.net/sx/");
		toolsLifeList.add(ce18);
		CommonEntity ce19 = new CommonEntity(20, "历史上的今", "lifes_20",
				"http://wap.lssdjt.com/");
		toolsLifeList.add(ce19);
		return toolsLifeList;

	}

	/*
	 * 实用工具
	 */
	public static List<CommonEntity> getToolsLifeTextList() {

		// Twelve entries that pass an empty string as the key. Their labels match ids 9 to 20 of
		// getToolsLifeList, renumbered from 1, so id n here pairs with id n+8 there. The tax entry
		// (id 7 here, id 15 there) has a different fourth argument in the two lists.
		List<CommonEntity> toolsLifeList = new ArrayList<CommonEntity>();

		CommonEntity ce1 = new CommonEntity(1, "身份证", "",
				"http://3g.163.com/tools/id.html");
		toolsLifeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(2, "邮编", "",
				"http://m.youbianku.com/");
		toolsLifeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(3, "长途汽车", "",
				"http://touch.trip8080.com/");
		toolsLifeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(4, "电视节目", "",
				"http://m.tvmao.com/");
		toolsLifeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(5, "空气指数", "",
				"http://weather.china.com.cn/zhishu/1-1-1.html");
		toolsLifeList.add(ce5);
		CommonEntity ce6 = new CommonEntity(6, "单位换算", "",
				"http://www.123cha.com/unit-converter/");
		toolsLifeList.add(ce6);
		CommonEntity ce7 = new CommonEntity(7, "个税计算", "",
				"http://calculator.duapp.com/?qq");
		toolsLifeList.add(ce7);
		CommonEntity ce8 = new CommonEntity(8, "测预产期", "",
				"http://baby.sina.com.cn/jj/prem_huli.html");
		toolsLifeList.add(ce8);
		CommonEntity ce9 = new CommonEntity(9, "测安全期", "",
				"http://m.pcbaby.com.cn/tools/aqq/");
		toolsLifeList.add(ce9);
		CommonEntity ce10 = new CommonEntity(10, "星座速配", "",
				"http://3g.d1xz.net/astro/aiqing/art28590.aspx");
		toolsLifeList.add(ce10);
		CommonEntity ce11 = new CommonEntity(11, "十二生肖", "",
				"http://3g.d1xz.net/sx/");
		toolsLifeList.add(ce11);
		CommonEntity ce12 = new CommonEntity(12, "历史上的今", "",
				"http://wap.lssdjt.com/");
		toolsLifeList.add(ce12);
		return toolsLifeList;

	}

	/*
	 * 居家1
	 */
	public static List<CommonEntity> getJujiaList1() {

		// Ids 1 and 2. getJujiaList2 continues with 3 to 5, so the two lists together form one
		// sequence from 1 to 5 with no repeated id.
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "送水", "jujia_01");
		lifeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "搬家", "jujia_02");
		lifeList.add(ce1);
		return lifeList;

	}

	/*
	 * 居家2
	 */
	public static List<CommonEntity> getJujiaList2() {

		// Starts at id 3 so its ids do not collide with getJujiaList1's 1 and 2 when the two lists
		// are used together.
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(3, "家电维修", "jujia_03");
		lifeList.add(ce);
		CommonEntity ce1 = new CommonEntity(4, "干洗", "jujia_04");
		lifeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(5, "家政服务", "jujia_05");
		lifeList.add(ce2);
		return lifeList;

	}

	/*
	 * 公共事业
	 */
	public static List<CommonEntity> getGonggongList() {

		// All six labels also appear in getNearShopList under different ids; for example, "医院" is
		// id 1 here and id 6 there. An id is meaningful only within the list it came from.
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "医院", "gonggong_01");
		lifeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "金融机构", "gonggong_02");
		lifeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "交通设施", "gonggong_03");
		lifeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "商业机构", "gonggong_04");
		lifeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "政府机关", "gonggong_05");
		lifeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "电信服务", "gonggong_06");
		lifeList.add(ce5);
		return lifeList;

	}

	/*
	 * 生活服务
	 */
	public static List<CommonEntity> getLifeList() {
		// Eight entries. The keys use two-digit suffixes such as "life_01", which is a different
		// string from "life_1" in getToolsLifeList.
		List<CommonEntity> lifeList = new ArrayList<CommonEntity>();
		CommonEntity ce = new CommonEntity(1, "餐饮美食", "life_01");
		lifeList.add(ce);
		CommonEntity ce1 = new CommonEntity(2, "报亭", "life_02");
		lifeList.add(ce1);
		CommonEntity ce2 = new CommonEntity(3, "购物", "life_03");
		lifeList.add(ce2);
		CommonEntity ce3 = new CommonEntity(4, "宾馆住宿", "life_04");
		lifeList.add(ce3);
		CommonEntity ce4 = new CommonEntity(5, "休闲娱乐", "life_05");
		lifeList.add(ce4);
		CommonEntity ce5 = new CommonEntity(6, "彩票", "life_06");
		lifeList.add(ce5);
		CommonEntity ce6 = new CommonEntity(7, "宠物", "life_07");
		lifeList.add(ce6);
		CommonEntity ce7 = new CommonEntity(8, "汽车服务", "life_08");
		lifeList.add(ce7);
		return lifeList;

	}

}
