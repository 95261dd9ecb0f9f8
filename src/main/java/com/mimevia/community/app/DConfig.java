/*
 * Builds the app's server addresses and holds the relative request paths it calls. Every address
 * is built by prefixing a scheme to IP, a single host value fixed when the class loads. Most path
 * constants carry no leading slash and end in ".do", so they are joined to a base that ends in
 * '/'. A caller passes a path constant to getUrl, which prepends the resident base, or to getUrl2,
 * which prepends the property base. The integer codes classify server results, and the nested
 * Field class holds field-name keys.
 */
package com.mimevia.community.app;

/**
 * Only static members, so nothing is instantiated; every address below depends on IP, and IP must
 * be initialised first, which its textual order ensures.
 */
public class DConfig{

	public static final String IP = System.getProperty("community.ip", "community.example/admin");
	/**
	 * Host and port with no scheme and no trailing slash; only getUrl1 uses it, joining it to the
	 * path exactly as given.
	 */
	public static final String IP1 = "192.168.22.228:8080";
	/**
	 * Not referenced by any other member shown here; F_BASE_URL1 spells out the same
	 * "shopmycellapp/property/" path, but on the IP host.
	 */
	public static final String IP2 = "192.168.22.141:8080/shopmycellapp/property/";
    //图片路径
	public static final String F_PHOTO_URL = "http://"+IP+"/mycell/upload";
	//应用下载地址
	public static final String APP_DOWNURL = "http://"+IP+"/mycell/upload/down.htm";
    //地址:
	public static final String BASE_URL  = "http://"+IP+"/mycellapp/";
	//住户的分地址
	public static final String F_BASE_URL  = "http://"+IP+"/mycellapp/owner/";
	//物业的分地址
	public static final String F_BASE_URL1 = "http://"+IP+"/shopmycellapp/property/";
    //socket地址
	public final static String wsuri = "ws://"+IP+"/mycellapp/messager;jsessionid=";
	
	
	//系统成功码
	public static final int F_SUC = 0;
	//系统失败码
	public static final int F_FAIL = 400;
	//系统错误
	public static final int F_ERROR = 500;
	
	//验证用户是否正确
	public static final String login = "user/LogonController/login.do";
	
	/**
	 * Begins with a slash and omits the ".do" suffix, so it does not take the same form as login
	 * and the other relative paths.
	 */
	public static final String login2 = "/user/LogonController/login";
	
	
	/**
	 * Plain concatenation with no checks: getUrl(login) gives F_BASE_URL followed by
	 * "user/LogonController/login.do". A null argument appends the text "null", and a path
	 * starting with '/' yields a double slash after "owner".
	 */
	public static String getUrl(String url){
		return F_BASE_URL+url;
	}
	public static String getUrl1(String url){
		return IP1+url;
	}
	/**
	 * Same joining as getUrl, but onto the property base F_BASE_URL1 instead of the resident base;
	 * the same relative path names a different endpoint depending on which method builds it.
	 */
	public static String getUrl2(String url){
		return F_BASE_URL1+url;
	}
	//注册获取验证码
	public static final String getSMSCode = "user/RegController/getCode.do";
	//获取全城市列表
	public static final String getCity = "house/regionController/listAll.do";
	
	//住户：
	//【设置】个人设置接口
	public static final String setRequest = "user/userController/edit.do";
	//【设置】获取app版本号
	public static final String updateRequest = "appSet/versionController/find.do";
	//【我的】物业服务管理圈
	public static final String managerRequest = "system/employeeController/find.do";
	//【我的】意见反馈
	public static final String ideaRequest = "appSet/adviceController/add.do";
	//【我的】关于
	public static final String aboutRequest = "appSet/aboutController/find.do";
	//验证用户是否通过认证
	public static final String validationUser = "user/userController/certification.do";
	//注册
	public static final String register = "user/RegController/register.do";

	
	/**
	 * 服务接口
	 */
	
    //周边服务
	public static final String addNearActivity = "operation/operationController/add.do";
	//周边服务列表
	public static final String findNearList = "operation/operationController/list.do";
	//常用电话
	public static final String conventPhone = "house/convenienceController/list.do";
	//订单支付
	public static final String payBack = "orderItem/orderItemController/orderPayment.do";
	/**
	 * Relative like payBack, but it sits under the user controller family rather than orderItem.
	 */
	public static final String paywyBack = "user/userController/returnValue.do";
	
	
	/**
	 * 
	 * 物业
	 */
	//查询绑定的小区
	public static final String houseSelect = "house/houseController/find.do";
	//查询物业费列表
	public static final String costList = "cost/costController/list.do";
	//查询物业费列表
	public static final String wyCost = "cost/costController/list.do";
	//物业通知列表
	public static final String cellNotice = "news/newsController/list.do";
	
	//新增预约服务
	public static final String addService ="reservationServ/reservationServController/add.do";
	
	//用户的预约服务列表查看：(查找小区服务)
	public static final String findMyPreList = "reservationServ/reservationServController/find.do";
	//用户的预约服务明细查看：
	public static final String preDetail =  "reservationServ/reservationServController/details.do";
	//预约服务的兑换码：
	public static final String findMyPreOrder = "code/codeController/find.do";
	
	//预约服务的删除：
	public static final String deleteResult = "reservationServ/reservationServController/visible.do";
	//预约服务的确认到达：
	public static final String confirmResult = "reservationServ/reservationServController/confirmResult.do";
	//预约服务的取消：
	public static final String cancelPre = "reservationServ/reservationServController/cancel.do";
	//预约服务的评论:
	public static final String addEvalute = "reservationServ/reservationServCommentController/add.do";
	
	//投诉
	public static final String complaints = "complaint/complaintController/add.do";
	//小区通知明细
	public static final String cellNoticeDetail = "news/newsController/findContent.do";
	//优惠明细
	public static final String findContent = "privilege/privilegeController/findContent.do";
	//上门通列表
	public static final String listPeiSong = "distribution/distributionController/list.do";
	//新增上门通
	public static final String addPeiSong = "distribution/distributionController/add.do";
	//取消上门通
	public static final String cancelPeiSong = "distribution/distributionController/cancelDistribution.do";
	//优惠列表
	public static final String findContentList = "privilege/privilegeController/list.do";
	//商铺列表
	public static final String findShopList = "shop/shopController/list.do";
	//商铺详情
	public static final String detailsRequest = "shop/shopController/details.do";
	//优惠新增订单
	public static final String addYouhuiOrder = "privilege/privilegeActivityController/add.do";
	//上门通明细列表
	public static final String wlPeiSong = "distribution/distributionDetailController/list.do";
	//上门通评价
	public static final String wlEvaluate = "distribution/distributionCommentController/add.do";
	//物业通知列表
	public static final String noticeList = "news/newsController/noticeList.do";
	//查看我的优惠
	public static final String findMyTicket = "privilege/privilegeActivityController/find.do";
	//进入启动页的统计数据
	public static final String appStart = "appStart/appStartController/add.do";
	//首页图片列表
	public static final String homePicList = "houseManage/homePicController/homePicList.do";
	
	
	//反向团购新增
	public static final String revGroupAdd = "shop/revGroupBuyController/add.do";
	//反向团购列表
	public static final String revGroupList = "shop/revGroupBuyController/list.do";
	//反向团购详情
	public static final String revGroupDetails = "shop/revGroupBuyController/details.do";
	//我的反向团购列表
	public static final String revActivityMyList = "shop/revGroupBuyController/myList.do";
	//我的团购列表
	public static final String findMyGroup = "shop/groupBuyController/myGroupBuyList.do";
	//修改反向团购状态
	public static final String revActivityEditStatus = "shop/revGroupBuyController/editStatus.do";
	//取消参加反向团购
	public static final String revActivityCancel = "shop/revActivityController/cancel.do";
	//参加反向团购
	public static final String revActivityAdd = "shop/revActivityController/add.do";
	//周边活动详情
	public static final String findNearDetail = "operation/operationController/details.do";
	//修改周边活动状态
	public static final String nearEditStatus = "operation/operationController/editStatus.do";
	//参加活动
	public static final String operationJoin = "operation/activityController/update.do";
	
	//团购详情查询
	public static final String findGroupDetail = "shop/groupBuyController/details.do";
	//团购下单
	public static final String addGroupOrder = "orderItem/orderItemController/add.do";
	
	//预约服务人员列表
	public static final String findServUser = "reservationServ/reservationServUserController/listServUser.do";
	
	//按类型查询周边活动
	public static final String findByType = "operation/operationController/findByType.do";
	
	
	//服务订单
	
	//下单
	public static final String addOrder = "orderItem/orderItemController/add.do";
	//订单列表
	public static final String findMyOrderList = "orderItem/orderItemController/list.do";
	//团购列表
	public static final String findGroupList = "shop/groupBuyController/list.do";
	//订单详情
	public static final String findOrderDetail = "orderItem/orderItemController/find.do";
	//服务订单-评价
	public static final String orderEvaluate = "orderItem/orderItemCommentController/add.do";
	//完成收货
	public static final String orderReceipt = "orderItem/orderItemController/orderReceipt.do";
	
	
	//商品列表
	public static final String LIST = "goods/goodsController/list.do";
	//商品详情
	public static final String GOODSDETAIL = "goods/goodsController/goodsDetail.do";
	//商品下单
	public static final String GOODS_ADD = "goods/goodsOrderController/add.do";
	//我的商品订单列表
	public static final String MY_GOODS_LIST = "goods/goodsOrderController/myGoodsList.do";
	//商品订单详情
	public static final String GOODS_ORDER_DETAIL = "goods/goodsOrderController/goodsOrderDetail.do";
	//商品订单支付
	public static final String GOODS_ORDER_PAYMENT = "goods/goodsOrderController/goodsOrderPayment.do";
	//取消商品订单
	public static final String ORDER_CANCEL = "goods/goodsOrderController/cancelOrder.do";
	//商品订单确认收货
	public static final String ORDER_RECEIPT = "goods/goodsOrderController/orderReceipt.do";
	//商品订单评价
	public static final String ORDER_COMMENT_ADD = "goods/goodsOrderCommentController/add.do";
	//新增商品配送
	public static final String GOODS_ORDER_ADD = "goods/goodsDistributionController/add.do";
	//商品配送列表
	public static final String GOODS_ORDER_LIST = "goods/goodsDistributionController/list.do";
	//取消商品配送
	public static final String CANCEL_GOODS_DISTRIBUTION = "goods/goodsDistributionController/cancelGoodsDistribution.do";
	//商品配送明细列表
	public static final String GOODS_ORDER_DISTRIBUTION_LIST = "goods/goodsDistributionDetailController/list.do";
	//商品配送评价
	public static final String ORDER_DISTRIBUTION_COMMENT = "goods/goodsDistributionCommentController/add.do";
	
	
	//晒一晒列表
	public static final String showMyselfList = "showMyself/showMyselfController/list.do";
	//晒一晒发布
	public static final String showMyselfAdd = "showMyself/showMyselfController/add.do";
	//晒一晒删除
	public static final String showMyselfDelete = "showMyself/showMyselfController/editStatus.do";
	//晒一晒评论
	public static final String showMyselfCommentAdd = "showMyself/showMyselfCommentController/add.do";
	
	
	/**
	 * Field-name keys stored as static but non-final Strings, so any code can reassign them at
	 * runtime; they are not joined to any URL here.
	 */
	public static class Field{
		public static String MOBILEPHONE = "mobilephone";
		public static String PASSWORD = "password";
		public static String CODE = "code";
		public static String SHOPID = "shopid";
		public static String STATE = "state";
		public static String USERID = "userid";
		public static String HEADURL = "headUrl";
		public static String EMAIL = "email";
		public static String USERNAME = "username";
		public static String NAME = "name";
		public static String GENDER = "gender";
		public static String IDCARD = "idcard";
		public static String AGE = "age";
		public static String CREATTIME = "creattime";
		public static String QQ = "qq";
	}
}
