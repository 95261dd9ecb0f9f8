/*
 * Shows a grid of entries from Macro.getToolsLifeList and opens the tapped one in WebViewActivity.
 * onCreate binds the views, then initListener sets the title and the back button and fills the
 * grid through HomeAdapter. A tap passes the entry's name and url as the "title" and "url" extras.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.app.Macro;
import com.mimevia.community.entity.CommonEntity;
import com.mimevia.community.viewcomponent.HomeAdapter;

import java.util.List;

/**
 * 便利生活
 */
public class ToolsLifeActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)private LinearLayout backBtn;	
	@ViewInject(R.id.title)private TextView title;
	@ViewInject(R.id.toolsGridView)private GridView toolsGridView;
	@ViewInject(R.id.toolsTxtGridView) private GridView toolsTxtGridView;
	List<CommonEntity> nearCirList1;
	List<CommonEntity> nearCirList2;
	private HomeAdapter hAdapter1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_life_activity);
		ViewUtils.inject(this);
		initListener();
	}

	private void initListener() {
		title.setText("便利生活");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nearCirList1=Macro.getToolsLifeList();
		// screenWidth comes from BaseActivity and is passed to HomeAdapter along with the list.
		hAdapter1=new HomeAdapter(ToolsLifeActivity.this, nearCirList1,screenWidth);
		toolsGridView.setAdapter(hAdapter1);
		toolsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					
				Intent intent=new Intent(ToolsLifeActivity.this,WebViewActivity.class);
				// position indexes nearCirList1, the same list the grid's adapter holds.
				intent.putExtra("title", nearCirList1.get(position).getName());
				intent.putExtra("url", nearCirList1.get(position).getUrl());
				startActivity(intent);
				
			}
			
		});
	}
}
