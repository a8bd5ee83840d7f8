/*
 * Row kinds, each drawn by AlertDialogBtnAdapter with its own list item layout.
 */
package com.talderex.radio.view.bottomdialog;

public enum AlertDialogBtnStyle {

		TITLE,NORMAL,CANCEL,UNABLE
}
