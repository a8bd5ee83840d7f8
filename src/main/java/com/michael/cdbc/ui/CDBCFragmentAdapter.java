/*
 * Renders each table row as a horizontal strip of text cells, one per entry in the selected field
 * positions shared with CDBCFragment. A cell's value is picked from the row map's values by
 * position, and when the current search text occurs in it the cell gets a highlight background and
 * the matches are coloured through HTML.
 */
package com.michael.cdbc.ui;

import android.content.Context;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.michael.cdbc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CDBCFragmentAdapter extends BaseCompatAdapter<Map<String,String>> {
    private List<Integer> selectedPosition;
    private String searchText;

    public CDBCFragmentAdapter(Context context, List<Map<String, String>> list,List<Integer> selectedPosition) {
        super(context, list);
        this.selectedPosition=selectedPosition;
    }

    public void setSearchText(String searchText){
        this.searchText=searchText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            // Cells are created only when a view is inflated, so a recycled view keeps the cell
            // count it was built with and is reused through the ViewHolder tag.
            convertView = layoutInflater.inflate(R.layout.list_item_data, null);
            viewHolder = new ViewHolder();

            viewHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp1.gravity = Gravity.CENTER_VERTICAL;
            for(int i = 0; i<selectedPosition.size(); i++){
                TextView textView=new TextView(context);
                textView.setLines(2);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(ContextCompat.getColor(context, R.color.cdbc_text_color_tab_gray));
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                viewHolder.llContainer.addView(textView, i, lp1);
                // Fixes each cell at 200 pixels tall, overriding the WRAP_CONTENT height set in
                // lp1.
                textView.getLayoutParams().height = 200;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String,String> map= getItem(position);
        // Values are indexed in the map's iteration order, so the selected positions, derived from
        // the table's field list, assume that order matches it.
        List<String> fieldValues = new ArrayList(map.values());

        for(int i = 0; i<selectedPosition.size(); i++){
            String fieldValue=fieldValues.get(selectedPosition.get(i));
            TextView textView= (TextView) viewHolder.llContainer.getChildAt(i);
            textView.setText(fieldValue);
            // Reset first because a recycled cell may still carry the highlight background from
            // another row.
            textView.setBackgroundColor(Color.TRANSPARENT);
            if(!TextUtils.isEmpty(fieldValue)&&searchText!=null){
                // highlight is reached only with a non-empty search, which it needs: an empty
                // search would never advance its start index.
                if(!searchText.equals("")&&fieldValue.contains(searchText)){
                    String sourceString = fieldValue;
                    int color = ContextCompat.getColor(context, R.color.cdbc_background_tab_gray);
                    sourceString = highlight(sourceString, searchText);
                    textView.setText(Html.fromHtml(sourceString));
                    textView.setBackgroundColor(color);
                }else{
                    textView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        return convertView;
    }

    /**
     * Escapes the text between matches and wraps each match in a coloured font tag, e.g. source
     * "abcab" with search "ab" gives a tagged ab, then c, then a tagged ab. Escaping keeps
     * characters such as < in the data from being read as markup by Html.fromHtml.
     */
    private static String highlight(String source, String search){
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int index;
        while((index = source.indexOf(search, start)) != -1){
            sb.append(TextUtils.htmlEncode(source.substring(start, index)));
            sb.append("<font color='#62962F'>").append(TextUtils.htmlEncode(search)).append("</font>");
            start = index + search.length();
        }
        sb.append(TextUtils.htmlEncode(source.substring(start)));
        return sb.toString();
    }

    class ViewHolder {
        LinearLayout llContainer;
    }
}
