/*
 * Shows one database table, named by the "tableName" argument, as a header row of chosen field
 * names over a list of rows, all read from the CDBC singleton. iniData rebuilds the chosen field
 * positions, the header and the list adapter; setSearchText then filters freshly read rows and
 * hands them to the adapter. selectedFieldPosition is one list shared with the adapter and the
 * field dialog, so rebuilding it in place updates all three. Refreshing and toggling a field each
 * rerun iniData followed by setSearchText with the stored search text.
 */
package com.michael.cdbc.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.michael.cdbc.R;
import com.michael.cdbc.core.CDBC;
import com.michael.cdbc.utils.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CDBCFragment extends Fragment {
    private String TAG = this.getClass().getName();
    /**
     * 表名
     */
    private String tableName;
    /**
     * 搜索内容
     */
    private String searchText;
    /**
     * 当前数据数量
     */
    private TextView tvCurrentDataCount;
    /**
     * 总数量
     */
    private TextView tvDataCount;
    /**
     * List容器
     */
    private ListView lvData;
    /**
     * 字段容器
     */
    private LinearLayout llFieldContainer;
    /**
     * 是否显示全部字段（默认显示配置表数据）
     */
    private ImageView ivMoreField;
    /**
     * 选中的字段
     */
    private List<Integer> selectedFieldPosition;
    /**
     * adapter
     */
    private CDBCFragmentAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout llRootView = (RelativeLayout) inflater.inflate(R.layout.layout_cdbc_fragment, container, false);

        // Views must be bound before iniData, which writes into the header container and the list.
        iniComponent(llRootView);

        iniData();

        return llRootView;
    }

    private void iniComponent(RelativeLayout llRootView) {
        /**
         * 配置选中字段位置
         */
        selectedFieldPosition = new ArrayList<>();

        tvCurrentDataCount = (TextView) llRootView.findViewById(R.id.tvCurrentDataCount);
        tvDataCount = (TextView) llRootView.findViewById(R.id.tvDataCount);
        lvData = (ListView) llRootView.findViewById(R.id.lvData);
        ivMoreField = (ImageView) llRootView.findViewById(R.id.ivMoreField);
        llFieldContainer = (LinearLayout) llRootView.findViewById(R.id.llFieldContainer);

        lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are taken in the map's iteration order and shown next to getTableFields()
                // by index, so the detail dialog assumes both follow the same field order.
                Map<String, String> itemMap = (Map<String, String>) lvData.getAdapter().getItem(position);
                List<String> list = new ArrayList(itemMap.values());
                new DialogShowData().showData(getActivity(), getTableFields(), list);
            }
        });

        ivMoreField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogShowField dialogShowField = new DialogShowField();
                dialogShowField.showData(getActivity(), getTableFields(), selectedFieldPosition).setOnItemSelectedListener(new DialogShowField.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // position indexes the full field list, the same list the dialog was shown
                        // with.
                        String field = getTableFields().get(position);

                        /**
                         * 重新配置当前字段
                         */
                        Map<String, String[]> configMap = CDBC.getInstance().getConfigMap();
                        // Toggles the field in this table's configured field array: a present
                        // field is removed, a missing one appended; a table with no configured
                        // array is left unchanged.
                        if (null != configMap) {
                            String[] fields = configMap.get(tableName);
                            if (null != fields) {
                                List<String> list = new ArrayList<>(Arrays.asList(fields));
                                if (null != list) {
                                    if (list.contains(field)) {
                                        list.remove(field);
                                    } else {
                                        list.add(field);
                                    }
                                }
                                // Writes a new array back into the config map, which
                                // iniSelectedPosition reads during the iniData call below.
                                configMap.put(tableName, list.toArray(new String[0]));
                            }
                        }
                        // Rebuilds positions, header and list from the new config, then reapplies
                        // the current search and refreshes the dialog.
                        iniData();
                        setSearchText(searchText);
                        dialogShowField.notifyDataSetChanged();
                    }
                });
            }
        });

        lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows how far down the rows the screen has reached against the total, e.g. first
                // visible row 10 with 8 rows visible shows 18.
                tvCurrentDataCount.setText(String.valueOf(firstVisibleItem + visibleItemCount));
                tvDataCount.setText(String.valueOf(totalItemCount));
            }
        });


    }

    public void onRefreshClicked() {
        // Reloads from CDBC, then reapplies the stored search so a filtered view stays filtered
        // after the reload.
        iniData();
        setSearchText(searchText);
    }

    private void iniData() {
        // Reads the table name on each call, from the arguments the activity set when it created
        // this fragment.
        tableName = getArguments().getString("tableName");
        if (!TextUtils.isEmpty(tableName)) {
            List<String> tableFields = getTableFields();
            // With no fields, the previous positions and header are left as they are.
            if (!tableFields.isEmpty()) {
                iniSelectedPosition(tableFields);

                iniHeader(tableFields);
            }

            List<Map<String, String>> itemList = getTableData();
            // An empty table clears the adapter, so later searches return early.
            if (null != itemList && !itemList.isEmpty()) {
                iniListView(itemList);
            } else {
                adapter = null;
                lvData.setAdapter(null);
            }

        }
    }

    private void iniSelectedPosition(List<String> tableFields) {
        Map<String, String[]> configMap = CDBC.getInstance().getConfigMap();
        // Positions are rebuilt only when a config map exists; without one the list keeps its
        // current contents.
        if (null != configMap && !configMap.isEmpty()) {
            String[] selectedField = configMap.get(tableName);
            /**
             * 配置选中字段
             */
            selectedFieldPosition.clear();
            if (null == selectedField || 0 == selectedField.length) {
                L.d(TAG, "iniSelectedPosition()->未配置过该表:" + tableName);
            } else {
                int length = selectedField.length;
                for (int i = 0; i < length; i++) {
                    // Configured names that the table lacks are skipped, e.g. config [name, age,
                    // x] on fields [id, name, age] gives positions 2 and 1 in that order before
                    // sorting.
                    if (tableFields.contains(selectedField[i])) {
                        int selectedIndex = tableFields.indexOf(selectedField[i]);
                        selectedFieldPosition.add(selectedIndex);
                    }
                }
            }
        } else {
            L.d(TAG, "iniSelectedPosition()->未配置所有的表");
        }

        // Sorting makes header and row columns follow the table's field order rather than the
        // config order, e.g. config [age, name] on fields [id, name, age] gives [2, 1], sorted to
        // [1, 2], so name shows before age.
        reorderSelectedFieldPosition();
    }

    /**
     * 重新排序
     */
    private void reorderSelectedFieldPosition() {
        if (null != selectedFieldPosition && !selectedFieldPosition.isEmpty()) {
            Collections.sort(selectedFieldPosition);
        }
    }

    private List<String> getTableFields() {
        return CDBC.getInstance().getFieldsByTableName(tableName);
    }

    private void iniHeader(List<String> list) {
        if (null != list && !list.isEmpty()) {
            // Old header views are removed so repeated iniData calls do not stack duplicate
            // headers.
            if (0 != llFieldContainer.getChildCount()) {
                llFieldContainer.removeAllViews();
            }

            int color = ContextCompat.getColor(getActivity(), R.color.cdbc_text_color_tab_gray);
            // Weight 1 on each header cell splits the width evenly, matching the weighted cells
            // CDBCFragmentAdapter builds for each row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            for (int i = 0; i < selectedFieldPosition.size(); i++) {
                String fieldName = list.get(selectedFieldPosition.get(i));
                TextView textView = new TextView(getActivity());
                textView.setPadding(0, 24, 0, 24);
                textView.setText(fieldName);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(color);
                llFieldContainer.addView(textView, layoutParams);
            }
        }
    }

    private List<Map<String, String>> getTableData() {
        return CDBC.getInstance().getDataByTableName(tableName);
    }

    private void iniListView(List<Map<String, String>> data) {
        if (null != data && !data.isEmpty()) {
            // A new adapter is built on each reload and reads selectedFieldPosition by reference.
            adapter = new CDBCFragmentAdapter(getActivity(), data, selectedFieldPosition);
            lvData.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置搜索
     */
    public void setSearchText(String text) {
        this.searchText = text;

        // The text is stored even when it cannot be applied yet, so the next refresh or field
        // toggle reapplies it.
        if (null == text || null == adapter) {
            return;
        }
        List<Map<String, String>> filterDataList = new ArrayList<>();
        // Filtering starts from a fresh read of the table, not from the previous result, so a
        // shorter search text widens the match again.
        List<Map<String, String>> dataList = getTableData();
        if (null != dataList && !dataList.isEmpty()) {
            for (Map<String, String> item : dataList) {
                Set<Map.Entry<String, String>> entrySet = item.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String value = entry.getValue();
                    // A row matches when any non-null value contains the text, case-sensitively,
                    // and the break adds each row at most once; an empty string matches every row
                    // with at least one non-null value.
                    if (null != value && value.contains(text)) {
                        filterDataList.add(item);
                        break;
                    }
                }
            }
        }
        adapter.data = filterDataList;
        // The adapter gets the text too so it can highlight matches in the cells it shows.
        adapter.setSearchText(text);
        adapter.notifyDataSetChanged();
    }

}
