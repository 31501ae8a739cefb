package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import app.chat.ui.TabsPagerAdapter;
import app.chat.util.DeviceUtils;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.livechat.activity.ThemedActivity;
import com.google.android.material.tabs.TabLayout;
import com.zoho.livechat.android.R;
import com.zoho.salesiqembed.ZohoSalesIQ;
import java.util.ArrayList;

/** The chat home: the visitor's conversations and the articles, as tabs. */
public class SalesIQActivity extends ThemedActivity {

    public ViewPager pager;
    public TabLayout tabs;
    public TabsPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolbar(this));
        tabs = new TabLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        ArrayList<ZohoSalesIQ.Tab> tabList = DeviceUtils.getTabs();
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), StringUtils.isChatEnabled(), StringUtils.isArticlesEnabled());
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < tabs.getTabCount() && i < tabList.size(); i++) {
            tabs.getTabAt(i).setText(tabList.get(i) == ZohoSalesIQ.Tab.Conversations ? R.string.siq_tab_conversations : R.string.livechat_common_article);
        }
        tabs.setVisibility(tabs.getTabCount() > 1 ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateToolbar();
            }
        });
        updateToolbar();
    }

    /** The screen's action bar, in the theme's primary colour. */
    public static Toolbar toolbar(AppCompatActivity activity) {
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setBackgroundColor(ThemeColors.resolveColor(activity, androidx.appcompat.R.attr.colorPrimary));
        toolbar.setTitleTextColor(0xFFFFFFFF);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }

    /** The title of the tab shown. */
    public void updateToolbar() {
        ArrayList<ZohoSalesIQ.Tab> tabList = DeviceUtils.getTabs();
        int position = pager == null ? 0 : pager.getCurrentItem();
        if (position < tabList.size()) {
            setTitle(tabList.get(position) == ZohoSalesIQ.Tab.Conversations ? R.string.siq_tab_conversations : R.string.livechat_common_article);
        }
    }
}
