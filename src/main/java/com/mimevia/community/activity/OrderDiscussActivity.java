/*
 * Shows a comment list for an order using OrderDiscussAdapter. The list is three entries built in
 * code, and nothing is loaded from the network. The back button closes the screen.
 */
package com.mimevia.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.entity.OrderDiscussEntiy;
import com.mimevia.community.viewcomponent.OrderDiscussAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderDiscussActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.discussListView)
    private ListView  discussListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_discuss_activity);
        // Must run before initListener, which uses the injected title, back button and list view.
        ViewUtils.inject(this);
        initListener();
    }
    private void initListener() {
        title.setText("评论");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        // The entries share the same remark and time text and differ only in their star values
        // "5", "4" and "3", which are passed as strings.
        List<OrderDiscussEntiy> list = new ArrayList<OrderDiscussEntiy>();
        OrderDiscussEntiy ode = new OrderDiscussEntiy();
        ode.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
        ode.setTimes("2011-02-02");
        ode.setStar("5");
        list.add(ode);
        OrderDiscussEntiy ode1 = new OrderDiscussEntiy();
        ode1.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
        ode1.setTimes("2011-02-02");
        ode1.setStar("4");
        list.add(ode1);
        OrderDiscussEntiy ode2 = new OrderDiscussEntiy();
        ode2.setRemark("还有的说法是重新建一个空的工程，然后把这里面的代码，资源文件按照对应的包路径什么的拷进去，然后重新生成一边，这种方法，也想当于是第一种方法，都是重新构建部暑，性质一样的。 ");
        ode2.setTimes("2011-02-02");
        ode2.setStar("3");
        list.add(ode2);
        // The adapter receives this activity as its context and the list built above as its data.
        OrderDiscussAdapter  discuss = new OrderDiscussAdapter(this, list);
        discussListView.setAdapter(discuss);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
