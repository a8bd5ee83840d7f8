/*
 * Shows a dialog pinned to the bottom of the screen, as wide as the display, listing
 * AlertDialogBtn rows. Each full constructor stores its arguments and then calls initView.
 * initView sizes and animates the window, and can add a cancel row that dismisses the dialog. It
 * also puts a non-blank title first and hands the list to AlertDialogBtnAdapter. The Context-only
 * constructor skips all of this setup.
 */
package com.talderex.radio.view.bottomdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.talderex.radio.R;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogButtonLine extends Dialog {

	private List<AlertDialogBtn> btns;
	private String title;
	private Activity act;
	/**
	 * Must not be null, since initView unboxes it in an if test.
	 */
	private Boolean isCancle;
	private String cancleText;
	
	public AlertDialogButtonLine(Context context) {
		
		super(context,R.style.mmalertdialog);
	}
	
	public AlertDialogButtonLine(Activity act,List<AlertDialogBtn> btns,String title,Boolean isCancle){
		super(act,R.style.mmalertdialog);
		this.btns = btns;
		this.act = act;
		this.title = title;
		this.isCancle = isCancle;

		// initView runs last because it reads the fields assigned just above.
		initView();
	}
	
	public AlertDialogButtonLine(Activity act,List<AlertDialogBtn> btns,String title,Boolean isCancle,String cancleText){
		super(act,R.style.mmalertdialog);
		this.btns = btns;
		this.act = act;
		this.title = title;
		this.isCancle = isCancle;
		this.cancleText = cancleText;

		initView();
	}

	private void initView() {
		
		
		WindowManager manager = act.getWindowManager();
	    Display display = manager.getDefaultDisplay(); // 屏幕宽度
	    
	    this.setContentView(R.layout.alert_dialog_menu_layout);
	
	    Window dialogWindow =this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The window width is set to the display width in pixels, so the sheet spans the screen.
		p.width = display.getWidth(); // 宽度
		dialogWindow.setWindowAnimations(R.style.DialogAnimation);
		dialogWindow.setAttributes(p);
	   	dialogWindow.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
	   	
	   	AlertDialogBtn cancle = null;
	   	
	   	// With no cancleText the cancel row gets the default label. Both variants only dismiss the
	   	// dialog.
	   	if (cancleText == null)
	   		cancle =new AlertDialogBtn("取消", AlertDialogBtnStyle.CANCEL,new AlertBtnOnClickListener() {
					
					public void onclick() {
						AlertDialogButtonLine.this.dismiss();
					}
				});
	   	else
	   		cancle =new AlertDialogBtn(cancleText, AlertDialogBtnStyle.CANCEL,new AlertBtnOnClickListener() {
				
				public void onclick() {
					AlertDialogButtonLine.this.dismiss();
				}
			});
	   	
	    if (btns == null){
	    	btns = new ArrayList<AlertDialogBtn>();
	    }
	    if  (isCancle){
	    	// The caller's list is changed in place, because btns holds the same reference.
	    	btns.add(cancle);
	    }
	    	
	    // The title is inserted after the cancel row but at index 0, so the order is title, caller
	    // rows, cancel. A title of only spaces is skipped.
	    if (title !=null && !"".equals(title.trim())){
	    	// The null listener makes the adapter render the title as non-clickable.
	    	this.btns.add(0, new AlertDialogBtn(title, AlertDialogBtnStyle.TITLE, null));
	    }
	    	

		ListView lv = (ListView )this.findViewById(R.id.content_list);
		lv.setAdapter(new AlertDialogBtnAdapter(act,btns));
	}

}
