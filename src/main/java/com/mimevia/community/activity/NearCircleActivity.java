/*
 * Shows the neighbourhood-circle menu as a grid built from Macro.getNearCirList(), and opens a
 * different screen for whichever tile is tapped. onCreate inflates the layout, injects the
 * annotated views, then wires the title, back button and adapter. The grid's click handler is
 * bound by its @OnItemClick annotation rather than by a setter.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.ourtownchat.MyContactActivity;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.viewcomponent.HomeAdapter3;

import java.util.List;

public class NearCircleActivity extends BaseActivity implements OnClickListener{

	@ViewInject(R.id.nearCirGridView)
	private GridView nearCirGridView;
	private HomeAdapter3 hAdapter;
	List<CommonEntity> nearCirList ;
	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn;
	@ViewInject(R.id.title)
	private TextView title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_circle_activity);
		// Fills the @ViewInject fields and binds the @OnItemClick handler, so it must come after
		// setContentView and before initListener, which dereferences those fields.
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {
		title.setText("邻里圈");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// Kept as a field because the click handler maps a grid position back to its entity.
		nearCirList = Macro.getNearCirList();
		// screenWidth is not declared here, so it comes from BaseActivity.
		hAdapter = new HomeAdapter3(NearCircleActivity.this, nearCirList, screenWidth);
		nearCirGridView.setAdapter(hAdapter);
	}
	
	@OnItemClick(R.id.nearCirGridView)
	public void onImageItemClick(AdapterView<?> parent, View view, 
            int position, long id){
		Intent intent = new Intent();
		// Routing uses the entity's id, not the grid position, so reordering the list keeps each
		// tile's destination; ids outside 1–7 reach default and do nothing.
		int	nearCir_id = nearCirList.get(position).getId(); 
		switch (nearCir_id) {
		case 1: //话题
			intent.setClass(NearCircleActivity.this, MyContactActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("name", "话题交流");
			startActivity(intent);
			break;
		case 2: //住房求租
			// Cases 2 and 3 open the same NearCommonActivity and differ only in the HOUSETYPE
			// extra, 1 or 2.
			intent.putExtra("HOUSETYPE", 1); 
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
			break;
		case 3: //住房求购
			intent.putExtra("HOUSETYPE", 2); 
			intent.setClass(this, NearCommonActivity.class);
			startActivity(intent);
			break;
		case 4: //信息跳蚤市场
			intent.setClass(NearCircleActivity.this, NearFleaActivity.class);
			startActivity(intent);
			break;
		case 5: //房屋租赁
			intent.setClass(NearCircleActivity.this, NearHouseLeaseActivity.class);
			startActivity(intent);
			break;
		case 6: //惊喜团购
			intent.setClass(NearCircleActivity.this, InversionGrouponActivity.class);
			startActivity(intent);
			break;
		case 7: //热•聊
			intent.setClass(NearCircleActivity.this, HotTalkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
