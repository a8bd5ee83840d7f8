/*
 * Shows one table row in a dialog as field and value pairs, with buttons to copy the values to the
 * clipboard and to close. showData builds the view, wires the copy button, fills a list through
 * SherlockDialogAdapter and shows the dialog, then attaches the close handler to that same dialog
 * instance.
 */
package com.michael.cdbc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.michael.cdbc.R;
import com.michael.cdbc.utils.ClipboardTool;
import com.michael.cdbc.utils.ScreenTool;
import com.michael.cdbc.utils.Toaster;

import java.util.List;

public class DialogShowData {

    /**
     * 显示某一行数据
     */
    public void showData(final Activity context, List<String> fields, final List<String> data) {
        LayoutInflater inflate = context.getLayoutInflater();
        View customDialogView = inflate.inflate(R.layout.layout_dialog_show_data_detail, null);

        /**
         * 配置dialog宽度
         */
        LinearLayout llDialog = (LinearLayout) customDialogView.findViewById(R.id.llDialog);
        // Forces the dialog content to the width returned by ScreenTool.getWidth, with its height
        // following the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenTool.getWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        llDialog.setLayoutParams(layoutParams);

        ListView lvDataDetail = (ListView) customDialogView.findViewById(R.id.lvDataDetail);
        Button btnCopy = (Button) customDialogView.findViewById(R.id.btnCopy);
        Button btnClose = (Button) customDialogView.findViewById(R.id.btnClose);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the values, each followed by a newline, e.g. [1, Tom] becomes 1,
                // newline, Tom, newline; field names are not included.
                if (null != data && !data.isEmpty()) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String item : data) {
                        stringBuilder.append(item).append('\n');
                    }
                    ClipboardTool.copy(context, stringBuilder.toString());
                    Toaster.show(context, "内容已复制到剪切板");
                } else {
                    Toaster.show(context, "内容为空，无法复制");
                }
            }
        });

        SherlockDialogAdapter sherlockDialogAdapter = new SherlockDialogAdapter(context, fields, data);
        lvDataDetail.setAdapter(sherlockDialogAdapter);
        sherlockDialogAdapter.notifyDataSetChanged();

        // The dialog is final so the close listener below can capture it and dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(customDialogView);
        dialog.show();
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adapter over the row values that pairs each one with the field name at the same index, so
     * fields needs at least as many entries as data.
     */
    private class SherlockDialogAdapter extends BaseCompatAdapter<String> {
        private List<String> fields, data;

        public SherlockDialogAdapter(Context context, List<String> fields, List<String> data) {
            // data goes to the base adapter and is also kept here for getView.
            super(context, data);
            this.fields = fields;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.list_item_dialog_show_data, null);
                viewHolder = new ViewHolder();
                viewHolder.tvField = (TextView) convertView.findViewById(R.id.tvField);
                viewHolder.tvData = (TextView) convertView.findViewById(R.id.tvData);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String field = fields.get(position);
            String item = data.get(position);

            // A null field name leaves the recycled text unchanged, while a null value is shown as
            // empty text so an old value is not left behind.
            if (null != field) {
                viewHolder.tvField.setText(field);
            }

            if (null != item) {
                viewHolder.tvData.setText(item);
            } else {
                viewHolder.tvData.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvField;
            TextView tvData;
        }
    }

}
