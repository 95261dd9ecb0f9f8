/*
 * Hosts the main screen as a TabHost with four activity-backed tabs, switched by a bottom
 * RadioGroup, and restores push registration at start-up. onCreate builds the tabs and radio
 * wiring through initView, then reads the stored push settings. Only when both stored push flags
 * are set does it resume push and register the stored alias, whose result goes to mAliasCallback.
 * The radio listener keeps the highlighted button and the current tab in step. mAliasCallback
 * registers the alias again a minute after a 6002 result.
 */
package com.mimevia.community.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.utils.ExampleUtil;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.util.Set;

public class MainActivity extends TabActivity {

    private static final String TAB_HOME = "TAB_HOME";
    public static final String TAB_MINE = "TAB_MINE";
    public static final String TAB_WUYE = "TAB_WUYE";
    public static final String TAB_ZHOUBIAN = "TAB_ZHOUBIAN";
    public static final String TAB_ZHUYE = "TAB_ZHUYE";

    /**
     * Static and public, so other code can switch tabs through it once initView has assigned it;
     * it is null before the first onCreate.
     */
    public static TabHost tabHost;
    public RadioGroup radioGroup;

    private SharePreferenceUtil spData;
    private String ailas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        initView();

        spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
        ailas = spData.getPushAilas();
        BaseApplication.mInstance.isOpen = true;
        // Push is resumed only when both stored flags are true; if either is false, push state is
        // left untouched here.
        if (spData.getPushFlag() && spData.getIS_PUSH()) {
            JPushInterface.resumePush(this);
            JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
        }
    }

    private void initView() {
        tabHost = getTabHost();

        // Each tab's content is an Intent, so the TabActivity starts that activity inside the tab;
        // the tag given here is what setCurrentTabByTag looks up later.
        TabHost.TabSpec ts1 = tabHost.newTabSpec(TAB_HOME)
                .setIndicator(TAB_HOME);
        Intent intent = new Intent(this, HomeActivity1.class);
        ts1.setContent(intent);
        tabHost.addTab(ts1);

        TabHost.TabSpec ts2 = tabHost.newTabSpec(TAB_WUYE)
                .setIndicator(TAB_WUYE);
        ts2.setContent(new Intent(this, WuyeActivity.class));
        tabHost.addTab(ts2);

        TabHost.TabSpec ts3 = tabHost.newTabSpec(TAB_ZHOUBIAN).setIndicator(TAB_ZHOUBIAN);
        ts3.setContent(new Intent(this, NearShopActivity.class));
        tabHost.addTab(ts3);

        TabHost.TabSpec ts4 = tabHost.newTabSpec(TAB_MINE).setIndicator(TAB_MINE);
        ts4.setContent(new Intent(this, HomePageActivity.class));
        tabHost.addTab(ts4);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to a child index for highlighting and to a tab tag; an id not
                // listed changes neither.
                switch (checkedId) {
                    case R.id.view1:
                        setTextColor(0);
                        tabHost.setCurrentTabByTag(TAB_HOME);
                        break;
                    case R.id.view2:
                        setTextColor(1);
                        tabHost.setCurrentTabByTag(TAB_WUYE);
                        break;
                    case R.id.view3:
                        setTextColor(2);
                        tabHost.setCurrentTabByTag(TAB_ZHOUBIAN);
                        break;
                    case R.id.view4:
                        setTextColor(3);
                        tabHost.setCurrentTabByTag(TAB_MINE);
                        break;
                }
            }
        });
        setBound();
    }

    /**
     * Paints the first five children grey, then paints the one at position orange, so exactly one
     * stays highlighted; e.g. position 2 leaves children 0, 1, 3 and 4 grey. It relies on the
     * group holding RadioButtons at indexes 0 to 4.
     */
    private void setTextColor(int position) {
        for (int i = 0; i < 5; i++) {
            RadioButton view2 = (RadioButton) radioGroup.getChildAt(i);
            view2.setTextColor(Color.rgb(92, 91, 87));
        }
        RadioButton view = (RadioButton) radioGroup.getChildAt(position);
        view.setTextColor(Color.rgb(220, 99, 0));

    }

    private void setBound() {
        for (int i = 0; i < 5; i++) {
            RadioButton view = (RadioButton) radioGroup.getChildAt(i);
            Drawable[] drawable = view.getCompoundDrawables();
            // Index 1 is the top drawable, which must be non-null; its bounds become half its
            // minimum size with integer division, e.g. 48x48 gives 24x24 and 45 gives 22.
            drawable[1].setBounds(0, 0, drawable[1].getMinimumWidth() * 5 / 10, drawable[1].getMinimumHeight() * 5 / 10);
            // setCompoundDrawables keeps the bounds set just above, so the halved size sticks; the
            // left, right and bottom drawables are cleared.
            view.setCompoundDrawables(null, drawable[1], null, null);

        }

    }


    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {

            // Code 0 does nothing; for code 6002 the alias is set again after 1000 * 60 / 1 =
            // 60000 ms, and only if the network is connected at that moment; any other code is
            // ignored.
            switch (code) {
                case 0:
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passing this same callback means each further 6002 schedules
                                // another retry a minute later, for as long as the device stays
                                // connected.
                                JPushInterface.setAliasAndTags(getApplicationContext(), ailas, null, mAliasCallback);
                            }
                        }, 1000 * 60 / 1);
                    }
                    break;
            }
        }
    };
}
