/*
 * Hosts a database browser screen with one tab page per table name that CDBC reports, paging them
 * with a ViewPager and a TabPageIndicator. The pages are CDBCFragment instances created once in
 * iniComponent, and the refresh button and the search box send their action to every fragment in
 * that list, so all tables refresh and filter together. The floating view is hidden while this
 * screen exists and shown again when it is destroyed.
 */
package com.michael.cdbc.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.michael.cdbc.R;
import com.michael.cdbc.core.CDBC;
import com.michael.cdbc.floating.FloatingViewManager;
import com.michael.cdbc.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CDBCActivity extends FragmentActivity {
    /**
     * 后退
     */
    private ImageView ivBack;
    /**
     * 全表搜索
     */
    private EditText etSearch;
    /**
     * 清空数据
     */
    private TextView tvClear;
    /**
     * 刷新数据
     */
    private ImageView ivRefresh;
    /**
     * 底层容器
     */
    private ViewPager viewPager;
    /**
     * 表明指示器
     */
    private TabPageIndicator tabPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cdbc_activity);

        iniComponent();

        /**
         * 隐藏悬浮窗
         */
        FloatingViewManager.hideFloatingView(this);
    }


    /**
     * Brings back the floating view that onCreate hid, so it reappears once this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /**
         * 显示悬浮窗
         */
        FloatingViewManager.showFloatingView(this);
    }

    private void iniComponent() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvClear = (TextView) findViewById(R.id.tvClear);
        // Starts hidden because the search box starts empty; afterTextChanged toggles it from then
        // on.
        tvClear.setVisibility(View.GONE);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Both lists start empty and are filled below; the adapter holds these same list objects,
        // so filling them and then calling notifyDataSetChanged is how the pages appear.
        final List<CDBCFragment> fragmentList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        final MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(myAdapter);
        tabPageIndicator.setViewPager(viewPager);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<String> tableNameList = CDBC.getInstance().getTableName();
        if (null != tableNameList && !tableNameList.isEmpty()) {
            // Keeps all table pages retained instead of only the neighbours of the current one,
            // e.g. 5 tables gives an offscreen limit of 5.
            viewPager.setOffscreenPageLimit(tableNameList.size());
            for (String tableName : tableNameList) {
                // Titles and fragments are added in pairs, so index i of titleList names the
                // fragment at index i, and getCount can rely on titleList alone.
                titleList.add(tableName);
                CDBCFragment cdbcFragment = new CDBCFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tableName", tableName);
                cdbcFragment.setArguments(bundle);
                fragmentList.add(cdbcFragment);

            }
            myAdapter.notifyDataSetChanged();
            // The indicator is notified too so its tabs match the new page count.
            tabPageIndicator.notifyDataSetChanged();
        }

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which passes it
                // to every fragment and hides this button again.
                etSearch.getText().clear();
            }
        });

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each fragment reloads its table from CDBC and reapplies its last search text.
                if (fragmentList != null && !fragmentList.isEmpty()) {
                    for (CDBCFragment item : fragmentList) {
                        item.onRefreshClicked();
                    }
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fragmentList != null && !fragmentList.isEmpty()) {
                    for (CDBCFragment item : fragmentList) {
                        // Every fragment receives the text, not only the visible one, so switching
                        // tabs shows results that are already filtered.
                        item.setSearchText(s.toString());
                    }
                }

                if (null != s && !s.toString().isEmpty()) {
                    tvClear.setVisibility(View.VISIBLE);
                } else {
                    tvClear.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Serves pages from the two lists passed in by reference; the count comes from the titles and
     * each fragment is returned as already built, not created on demand.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        private List<CDBCFragment> fragmentList;
        private List<String> titleList;

        public MyAdapter(FragmentManager fm, List<CDBCFragment> list, List<String> titles) {
            super(fm);
            this.fragmentList = list;
            this.titleList = titles;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only when no fragments exist, which matches getCount being 0 while both
            // lists are still empty.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

}
