/*
 * Shows a two-tab list of second-hand posts loaded page by page from the server. Each tab has its
 * own cache: wyggList for Macro.NEAR_FLEA_THREE and syttList for Macro.NEAR_FLEA_THOUYR. A shared
 * tempList feeds the adapter. Two booleans hold the selected tab, and getJustOneTrue turns them
 * into 1, 2 or 3 for commonRequest, the click handlers and the item click. Pull-down resets a
 * tab's page and cache, pull-up advances its page, and each response appends to that tab's cache
 * and then copies the whole cache into tempList. A failed load steps the page back through
 * pageBack.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.SaleActivityEntity;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.DialogUtil;
import com.mimevia.community.utils.ListUtils;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.NetCheck;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.viewcomponent.SaleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearFleaActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	@ViewInject(R.id.title) private TextView title;//标题
	@ViewInject(R.id.back_btn) LinearLayout back_btn;//后退
	@ViewInject(R.id.salebtn) private Button saleBtn;//跳番摆摊
	@ViewInject(R.id.mPullRefreshView) private AbPullToRefreshView mAbPullToRefreshView;
	
	@ViewInject(R.id.radioGroup1) private RadioGroup radioGroup1;
	@ViewInject(R.id.nearFleaListView) private ListView nearFleaListView;
	@ViewInject(R.id.localBtn) private Button localBtn;//地点
	@ViewInject(R.id.layout) private LinearLayout layout;
	private List<SaleActivityEntity> wyggList=new ArrayList<SaleActivityEntity>();//万元公告列表
	private List<SaleActivityEntity> syttList=new ArrayList<SaleActivityEntity>();//随意停停列表
	
	/**
	 * The adapter is built on this list, so every refresh copies a tab cache into it; clearing it
	 * leaves both caches intact.
	 */
	private List<SaleActivityEntity> tempList=new ArrayList<SaleActivityEntity>();//临时列表
	private SharePreferenceUtil spData; //共享数据
	private SaleAdapter sa; //适配器
	
	/**
	 * -1 before any gesture, 1 for a pull-down refresh, 0 for a pull-up load; commonRequest sends
	 * nothing while it is -1.
	 */
	private int isUpOrDown = -1;
    private LodingWaitUtil lodingUtil; //缓冲对话框
    /**
     * Page last asked for in the NEAR_FLEA_THREE list; starts at 1 and is stepped back by pageBack
     * on failure.
     */
    private int page1=1;
    /**
     * Page last asked for in the NEAR_FLEA_THOUYR list, kept apart from page1 so each tab pages on
     * its own.
     */
    private int page2=1;
    
    /**
     * The selected tab of this screen; a new screen starts on the first tab, as onCreate loads it.
     */
    private boolean isTab1Selected = true; //全部nono
    private boolean isTab2Selected = false;//我的
    
    /**
     * Flipped between 0 and 1 by the localBtn case of onClick and sent as the "type" parameter of
     * every request.
     */
    private int type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_flea_activity);
		lodingUtil = new LodingWaitUtil(this);
		spData=new SharePreferenceUtil(this, "DATA_MYHOUSE");//共享数据
		ViewUtils.inject(this);//使用VIEWUTILS 必须先注册 注解
		// initListener reads the injected views and spData, so it must run after both are set up.
		initListener();
		// Loads page 1 of the first tab, which matches the initial tab flags.
		sendRequestCellNotice(Macro.NEAR_FLEA_THREE,page1);
	}

     private void initListener(){
    	 localBtn.setTextSize(14);
   	    localBtn.setVisibility(View.VISIBLE);
   	    
   	    // The list header layout is hidden when the certification flag is "2" or the cell code
   	    // differs from the house id.
   	    if("2".equals(spData.getCertificationFlag())||spData.getCellCode()!=spData.getHouseId()){
   	    	layout.setVisibility(View.GONE);
   	    }
    	 
		title.setText("跳蚤市场");//标题设置
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		saleBtn.setOnClickListener(this);
		
		radioGroup1.setOnCheckedChangeListener(this);//添加点击事件
		// The adapter keeps working on tempList, the same list object that later responses and tab
		// switches fill.
		sa = new SaleAdapter(this,tempList);
		nearFleaListView.setAdapter(sa);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener(){
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The direction must be set before commonRequest, which uses it to choose between
				// resetting and loading the next page.
				isUpOrDown = 1;
				commonRequest();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener(){
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				isUpOrDown = 0;
				commonRequest();
			}
		});
	}
     
     private void commonRequest(){
    	 // Example: on tab 2 at page 3, a pull-up sets page2 to 4 and requests it; if that load
    	 // fails, pageBack returns page2 to 3. When getJustOneTrue gives 3 or -1, neither branch
    	 // sends anything.
    	 if(isUpOrDown==0){
  		   //上拉加载更多
 			 if (getJustOneTrue()==1) {//
 		  	 	 //下一页
 		   	 	 page1++;
 		   	     sendRequestCellNotice(Macro.NEAR_FLEA_THREE,page1);
 			  } else if (getJustOneTrue()==2) {// 我的
 			 	 //下一页
 			  	 page2++;
 		   	     sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR,page2);
 			  }
  	  }else if(isUpOrDown==1){
  		 //下拉刷新
 		   if (getJustOneTrue()==1) {//
  		  	 //刷新
  		   	 page1=1;
  		   	 // The success handler appends to the cache, so it is emptied here or the fresh page 1
  		   	 // would be added after the old rows.
  		   	 if (ListUtils.isNotEmpty(wyggList)) {
  					wyggList.clear();
  			  }
  		   	 sendRequestCellNotice(Macro.NEAR_FLEA_THREE,page1);
 		  } else if (getJustOneTrue()==2) {// 我的
 		  	 //刷新
 			 page2=1;
 			 if (ListUtils.isNotEmpty(syttList)) {
				 syttList.clear();
			  }
  		   	 sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR,page2);
 		  }
  	  }
     }
     
     /**
      * 1 and 2 select one tab and 3 clears both; any other value leaves the flags unchanged.
      */
     private void setJustOneTrue(int position) {
 		if (position == 1) {
 				isTab1Selected = true;//可以刷新
 				isTab2Selected = false;//禁止刷新
 		    } else if (position == 2) {
 				isTab1Selected = false;//禁止刷新 
 				isTab2Selected = true;//可以刷新
 		    } else if (position == 3) {
 				isTab1Selected=false;//清理
 				isTab2Selected=false;//清理
 		    }
 	  }
     
     /**
      * (true,false) gives 1, (false,true) gives 2, (false,false) gives 3, and both true falls
      * through to -1.
      */
     private int getJustOneTrue(){
    	 int temp=-1;
 		  if (isTab1Selected && !isTab2Selected) {
 			 temp=1;
 		  } else if (!isTab1Selected && isTab2Selected) {
 			 temp=2;
 		  } else if (!isTab1Selected && !isTab2Selected) {
 			 temp=3;
 		  }
 		  return temp;
     }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		  // Every child is cast to RadioButton and reset to orange before the checked one is
		  // painted white, so only one tab stays highlighted.
		  int childCount = group.getChildCount();
	      for (int i = 0; i < childCount; i++) {
	         RadioButton radioButton=(RadioButton)group.getChildAt(i);
	         radioButton.setTextColor(Color.rgb(0xff, 0x55, 0x00));
	      }
	      switch (checkedId) {
	        case R.id.pro4://万元公告
	        	// Child 0 is taken to be the pro4 button; the highlight follows child order, not
	        	// the id.
	        	RadioButton radioButton=(RadioButton)group.getChildAt(0);
	  	        radioButton.setTextColor(Color.WHITE);
	  	        saleBtn.setText("转让二手");
	        	//1.设置标记值
	        	setJustOneTrue(1);//我的邻居
	        	
	        	//2.清空临时列表数据
	        	if (ListUtils.isNotEmpty(tempList)) {
	        		// tempList is cleared first so rows of the other tab are not mixed in.
	        		tempList.clear();
				}
	        	
	        	//3.检查是否已加载过 生活用品列表
				if (ListUtils.isNotEmpty(wyggList)) {
					//2.1刷新页面
					tempList.addAll(wyggList);
					// A tab that already has cached rows is shown at once without a request.
					sa.refreshAdapter(tempList);
				} else {
					//3.2数据尚未加载，判断网络状态，进入网络请求数据
					 if (NetCheck.isNetworkAvailable(this)) {
						 // Reached only when this tab's cache is empty; offline, a dialog is shown
						 // and the method returns without loading.
						 sendRequestCellNotice(Macro.NEAR_FLEA_THREE,page1);
			  		 }else{
			  			  DialogUtil.ShowDialog(this);
			  			  return;
			  		 }
				}
	             break;
	        case R.id.pro5://随意停停
	        	// Mirrors the pro4 case using child 1, NEAR_FLEA_THOUYR, syttList and page2.
	        	RadioButton radioButton1=(RadioButton)group.getChildAt(1);
	  	        radioButton1.setTextColor(Color.WHITE);
	  	        saleBtn.setText("求购二手");
	  	        //1.设置标记值
  	        	setJustOneTrue(2);//我的帖子
  	        	
  	        	//2.清空临时列表数据
  	        	if (ListUtils.isNotEmpty(tempList)) {
  	        		tempList.clear();
  				}
  	        	
  	        	//3.检查是否已加载过 生活用品列表
  				if (ListUtils.isNotEmpty(syttList)) {
  					//2.1刷新页面
  					tempList.addAll(syttList);
  					sa.refreshAdapter(tempList);
  				} else {
  					//3.2数据尚未加载，判断网络状态，进入网络请求数据
  					 if (NetCheck.isNetworkAvailable(this)) {
  						 sendRequestCellNotice(Macro.NEAR_FLEA_THOUYR,page2);
  			  		 }else{
  			  			  DialogUtil.ShowDialog(this);
  			  			  return;
  			  		 }
  				}
	             break;
	      }	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn:
			finish();//销毁界面
			break;
		case R.id.localBtn:
    		// Flips type between 0 and 1 and shows the matching label.
    		if(type==0){
    			localBtn.setText(getString(R.string.switch_bxq));
        		type=1;
    		}else{
    			localBtn.setText(getString(R.string.switch_tc));
        		type=0;
    		}
    		// Direction 1 makes commonRequest reset the current tab to page 1, so the list reloads
    		// with the new type instead of appending.
    		isUpOrDown = 1;
			commonRequest();
			break;
		case R.id.salebtn:
			// Tab 1 opens the post screen with HOUSETYPE 3 and request code DEPLOY_ZR, tab 2 with
			// HOUSETYPE 4 and DEPLOY_QG; states 3 and -1 open nothing.
			int temp = getJustOneTrue();
			if (temp==1) { //我的邻居
				Intent pmIntent=new Intent(this,NearComDeployActivity.class);
				pmIntent.putExtra("HOUSETYPE", 3);//万元公告
				startActivityForResult(pmIntent,DEPLOY_ZR);
			} else if(temp==2){//我的帖子
				Intent pmIntent=new Intent(this,NearComDeployActivity.class);
				pmIntent.putExtra("HOUSETYPE", 4);//随意停停
				startActivityForResult(pmIntent,DEPLOY_QG);
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Request codes that onActivityResult uses to tell which post screen returned.
	 */
	private static final int DEPLOY_ZR=1; //转让邻居
	private static final int DEPLOY_QG=2; //求购邻居
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data is used; the returned entity goes to index 0 of the shown
		// list so the new post appears first.
		if(resultCode==RESULT_OK){
			if(requestCode==DEPLOY_ZR&&data!=null){ //转让邻居
				//默认在最上面加载页面
				SaleActivityEntity entity=(SaleActivityEntity) data.getSerializableExtra("entity");
				tempList.add(0, entity);
				sa.refreshAdapter(tempList);
		    }
			if(requestCode==DEPLOY_QG&&data!=null){ //求购邻居
				SaleActivityEntity entity=(SaleActivityEntity) data.getSerializableExtra("entity");
				tempList.add(0, entity);
				 sa.refreshAdapter(tempList);
			}
		}
		
	}
	
	//adapter_near_flea  =>>nearFleaListView
	@OnItemClick(R.id.nearFleaListView)
	public void onImageItemClick(AdapterView<?> parent, View view,
			int position, long id) {
     // position indexes tempList, the list the adapter shows, so it matches the row that was
     // tapped.
     Intent intent=new Intent(this,NearCommonDetailActivity.class);
     intent.putExtra("time", tempList.get(position).getTime());//发布时间
     intent.putExtra("id", tempList.get(position).getId());//条目ID
     // HOUSETYPE follows the current tab; in states 3 and -1 no HOUSETYPE extra is added.
     if (getJustOneTrue()==1) {
    	 intent.putExtra("HOUSETYPE", 3);//万元公告
	 } else if (getJustOneTrue()==2) {
		 intent.putExtra("HOUSETYPE", 4);//随意停停
	 }
     startActivity(intent);
	}
	
    
 	/**
 	 * After a failed load, lowers the page of the type it was sent for, never below 1.
 	 */
 	private void pageBack(String oprateType){
 		if(oprateType.equals(Macro.NEAR_FLEA_THREE) && page1 > 1){
 			page1 -= 1;
 		}else if(oprateType.equals(Macro.NEAR_FLEA_THOUYR) && page2 > 1){
 			page2 -= 1;
 		}
 	}
 	
 	/**网络POST请求
 	 * @param oprateType 需要二手交易type 转让二手type=3求购二手type=4
 	 * @param pageNum
 	 */
 	private void sendRequestCellNotice(final String oprateType,int pageNum){
 		// The cell code from shared data is sent as the houseId parameter.
 		int cellCode=spData.getCellCode();//小区编号
 		RequestParam rq = new RequestParam();
 		rq.put("houseId", String.valueOf(cellCode)); // 当前小区Code
 		rq.put("page", String.valueOf(pageNum));//页码
		rq.put("maxResult", Macro.PAGESIZE);//每页条数
        rq.put("oprateType", oprateType);//交易类型
        // type comes from the field toggled in onClick, so both tabs are filtered by the same
        // value.
        rq.put("type", String.valueOf(type));
		// 获取当前实例
 		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
 		String locationUrl = DConfig.getUrl("operation/operationController/list.do"); 
 		// 调用post请求
 		mAbHttpUtil.post(locationUrl, rq, new AbStringHttpResponseListener() {
 			@Override
 			public void onStart() {
 				super.onStart();
 				// 进度条启动
 				lodingUtil.showAlertDialog();
 			}

 			@Override
 			public void onSuccess(int statusCode, String content) {
 				try {
 					Log.i("Get 请求返回成功JSON值: ", content);
 					// An empty body is skipped: nothing is shown and the page is not stepped back.
 					if (!StringUtils.isEmpty(content)) {
 						JSONObject jsonObj = new JSONObject(content);
 						int status = jsonObj.optInt("status");
 						String message = jsonObj.optString("message");
 						// Status 0 is treated as success; any other status steps the page back and
 						// toasts the server's message.
 						if (status == 0) { //查询所有该小区的｛邻居公告 (闲置闲物)｝
 							List<SaleActivityEntity>cneList=new ArrayList<SaleActivityEntity>();
 							JSONArray optJSONArray = jsonObj.optJSONArray("result");
 							for (int i = 0; i < optJSONArray.length(); i++) {
 								JSONObject optJSONObject = optJSONArray.optJSONObject(i);
 							    SaleActivityEntity cne = new SaleActivityEntity();
 							    // The theme text has HTML tags removed through
 							    // StringUtils.replaceHtmlTag before it is stored as the name.
 							    cne.setName(StringUtils.replaceHtmlTag(optJSONObject.optString("theme")));
 							    cne.setTime(optJSONObject.optString("createTime"));
 							    cne.setId(optJSONObject.optString("operationId"));
 							    cne.setOprateDetail(optJSONObject.optString("oprateDetail"));
 							    cne.setIcon(optJSONObject.optString("image"));
 							    cneList.add(cne);
 							  }
 							// Rows are appended to the cache of the requested type, then tempList
 							// is rebuilt from the whole cache. Example: 10 cached rows plus 10
 							// from page 2 give a cache of 20 and a tempList of 20.
 							if(oprateType.equals(Macro.NEAR_FLEA_THREE)){
 								wyggList.addAll(cneList);	
 								if(ListUtils.isNotEmpty(tempList)){
 									tempList.clear();
 								}
 								tempList.addAll(wyggList);
 							}else if(oprateType.equals(Macro.NEAR_FLEA_THOUYR)){
 								syttList.addAll(cneList);
 								if(ListUtils.isNotEmpty(tempList)){
 									tempList.clear();
 								}
 								tempList.addAll(syttList);
 							}
 							sa.refreshAdapter(tempList);
 						}else {
 							pageBack(oprateType);
 							ToastUtil.showShort(NearFleaActivity.this, message);
 						}
 					}
 				} catch (Exception e) {
 					// A parse error is only printed; the page is not stepped back.
 					e.printStackTrace();
 				}
 			}

 			@Override
 			public void onFailure(int statusCode, String responseBody, Throwable error) {
 				// A failed request steps the page back so the next pull-up asks for the same page
 				// again.
 				pageBack(oprateType);
 				ToastUtil.showShort(NearFleaActivity.this, error.getMessage());
 			}

 			@Override
 			public void onFinish() {
 				super.onFinish();
 				// 进度条关闭
 				lodingUtil.cancelAlertDialog();
 				// Both header and footer are ended because the callback does not track which
 				// gesture started the load.
 				mAbPullToRefreshView.onHeaderRefreshComplete();
 				mAbPullToRefreshView.onFooterRefreshComplete();
 			}
 		});
 	}
	

}
