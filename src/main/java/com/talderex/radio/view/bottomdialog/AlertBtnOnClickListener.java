/*
 * Callback run when a clickable row of the bottom menu dialog is tapped.
 */
package com.talderex.radio.view.bottomdialog;

public interface AlertBtnOnClickListener{
	
	public abstract void onclick();
}
