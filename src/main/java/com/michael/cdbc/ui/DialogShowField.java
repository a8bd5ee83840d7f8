/*
 * Shows a dialog that lists field names, each with a check or uncheck icon, and reports row taps
 * to a registered listener. showData builds and shows the dialog, attaches an adapter over the
 * caller's two lists, wires both buttons and the rows, and returns this so calls can be chained.
 * The adapter reads selectedFieldPosition each time a row is drawn. A caller that edits that list
 * in onItemSelected must then call notifyDataSetChanged to redraw the icons. The listener is read
 * when a row is tapped, so it may be set before or after showData.
 */
package com.michael.cdbc.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.michael.cdbc.R;
import com.michael.cdbc.utils.ScreenTool;

import java.util.List;

public class DialogShowField {
	private OnItemSelectedListener onItemSelectedListener;
	private DialogShowFieldAdapter dialogAdapter;

	public DialogShowField() {

	}

	public DialogShowField showData(final Activity context, final List<String> fieldList,
			final List<Integer> selectedFieldPosition) {
		LayoutInflater layoutInflater = context.getLayoutInflater();
		View customDialog = layoutInflater.inflate(R.layout.layout_dialog_show_field_detail, null);

		LinearLayout llDialog = (LinearLayout) customDialog.findViewById(R.id.llDialog);
		// The dialog body takes the width reported by ScreenTool.getWidth, and its height wraps
		// its content.
		LayoutParams llParams = new LayoutParams(ScreenTool.getWidth(context), LayoutParams.WRAP_CONTENT);
		llDialog.setLayoutParams(llParams);

		ListView lvData = (ListView) customDialog.findViewById(R.id.lvData);
		Button btnClose = (Button) customDialog.findViewById(R.id.btnClose);
		Button btnOk = (Button) customDialog.findViewById(R.id.btnOk);

		// The adapter keeps references to the caller's lists, so later edits to them show up on
		// the next redraw.
		dialogAdapter = new DialogShowFieldAdapter(context, fieldList, selectedFieldPosition);
		lvData.setAdapter(dialogAdapter);
		dialogAdapter.notifyDataSetChanged();

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(customDialog);
		dialog.show();

		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The OK button only dismisses the dialog, like Close; selections are reported only
		// through the listener as rows are tapped.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, tapping a row does nothing; position is the zero-based
				// index into fieldList.
				if (onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(position);
				}
			}
		});

		return this;
	}

	/**
	 * This does nothing until showData has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (dialogAdapter != null) {
			dialogAdapter.notifyDataSetChanged();
		}
	}

	private class DialogShowFieldAdapter extends BaseCompatAdapter {
		private List<String> fieldList;
		private List<Integer> selectedFieldPosition;

		public DialogShowFieldAdapter(Context context, List<String> fieldList, List<Integer> selectedFieldPosition) {
			super(context, fieldList);

			this.fieldList = fieldList;
			this.selectedFieldPosition = selectedFieldPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse their tagged ViewHolder, so findViewById runs only when a row
			// view is first inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.list_item_dialog_show_field, null);
				viewHolder = new ViewHolder();
				viewHolder.tvField = (TextView) convertView.findViewById(R.id.tvField);
				viewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.ivChecked);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String field = fieldList.get(position);
			if (field != null) {
				viewHolder.tvField.setText(field);
			}

			// The int is autoboxed, so contains matches by value; for example, with [0, 2] rows 0
			// and 2 are checked and row 1 is not.
			if (selectedFieldPosition.contains(position)) {
				viewHolder.ivChecked.setImageResource(R.drawable.icon_check);
			} else {
				viewHolder.ivChecked.setImageResource(R.drawable.icon_uncheck);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvField;
			ImageView ivChecked;
		}
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
