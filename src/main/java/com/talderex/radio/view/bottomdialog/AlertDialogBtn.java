/*
 * Holds the label, style, optional text color and tap callback for one row that
 * AlertDialogBtnAdapter draws in the bottom menu dialog.
 */
package com.talderex.radio.view.bottomdialog;

public class AlertDialogBtn {

	private String btnText;
	/**
	 * A value of -1 means unset, and the adapter then keeps the color or size from the row's
	 * layout.
	 */
	private int textColor = -1;
	private int textSize = -1;
	private AlertDialogBtnStyle btnStyle;
	private AlertBtnOnClickListener listener; 
	
	public AlertDialogBtn(String btnText,int textColor,AlertDialogBtnStyle style,AlertBtnOnClickListener listener){
		
		this.btnText = btnText;
		this.btnStyle = style;
		this.textColor = textColor;
		setListener(listener);
	}

	/**
	 * This constructor leaves textColor at -1, so the layout's own color is used.
	 */
	public AlertDialogBtn(String btnText,AlertDialogBtnStyle style,AlertBtnOnClickListener listener){
		
		this.btnText = btnText;
		this.btnStyle = style;
		setListener(listener);
	}
	
	/**
	 * For this class the adapter never makes the popup_select marker visible.
	 */
	public boolean showSelect(){
		
		return false;
	}
	
    
    public int getTextColor() {
		return textColor;
	}

	/**
	 * A return of -1 tells the adapter to keep the layout's height.
	 */
	public int getViewHeight(){
    	return -1;
    }
    
	public int getTextSize() {
		return textSize;
	}
	
	
	public CharSequence getBtnText() {
		return btnText;
	}
	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}
	public AlertDialogBtnStyle getBtnStyle() {
		return btnStyle;
	}
	public void setBtnStyle(AlertDialogBtnStyle btnStyle) {
		this.btnStyle = btnStyle;
	}


	public AlertBtnOnClickListener getListener() {
		return listener;
	}


	public void setListener(AlertBtnOnClickListener listener) {
		this.listener = listener;
	}
}
