/*
 * Builds one list row per AlertDialogBtn. It picks a layout by the button's style, then applies
 * the text, height, color, size and tap callback to that layout's popup_text view. A new view is
 * inflated on every getView call.
 */
package com.talderex.radio.view.bottomdialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talderex.radio.R;

import java.util.List;

class AlertDialogBtnAdapter extends ArrayAdapter<AlertDialogBtn> {

	/**
	 * Resource id 0 is passed because getView inflates its own layouts.
	 */
	public AlertDialogBtnAdapter(	Activity act,List<AlertDialogBtn> lists) {
		super(act,0,lists);
	
	}

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			final AlertDialogBtn btn = getItem(position);
			
		    View view = null;
			switch (btn.getBtnStyle()) {
			case TITLE:
				// getContext is the Activity given to the constructor, so the cast holds.
				view =((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_dialog_menu_list_item_title, null);
				break;
			case UNABLE:
				view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_dialog_menu_list_item_unale, null);
				break;
			case NORMAL:
				view =((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_dialog_menu_list_item_normal, null);
				break;
			case CANCEL:
				view = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_dialog_menu_list_item_cancel, null);
				break;
			default:
				break;
			}
			
			// Any value other than -1 replaces the layout height of the text view, in pixels.
			if (btn.getViewHeight() != -1)
			{
				((TextView)view.findViewById(R.id.popup_text)).getLayoutParams().height = btn.getViewHeight();
			}
			((TextView)view.findViewById(R.id.popup_text)).setText(btn.getBtnText());
			
			//设置字体颜色大小
			if (btn.getTextColor() != -1)
			{		
				((TextView)view.findViewById(R.id.popup_text)).setTextColor(btn.getTextColor());
			}
			
			// TextView.setTextSize with one argument reads the value as scaled pixels (sp).
			if (btn.getTextSize() != -1)
			{	
				((TextView)view.findViewById(R.id.popup_text)).setTextSize(btn.getTextSize());

			}
			
			// Rows with no listener, such as the dialog's title row, are made non-clickable.
			if (btn.getListener() == null)
				((TextView)view.findViewById(R.id.popup_text)).setClickable(false);
			else{
				((TextView)view.findViewById(R.id.popup_text)).setClickable(true);
				((TextView)view.findViewById(R.id.popup_text)).setOnClickListener(new View.OnClickListener() {

					// The listener is read at tap time, so a listener set after binding is the one
					// that runs.
					public void onClick(View clicked) {
						btn.getListener().onclick();
						
					}
				});
			}
			// The marker is only ever switched on here, never hidden.
			if (btn.showSelect()){
				view.findViewById(R.id.popup_select).setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
