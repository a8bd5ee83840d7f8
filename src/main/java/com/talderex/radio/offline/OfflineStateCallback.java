package com.talderex.radio.offline;

/**
 * OfflineManager的初始化回调
 */
public interface OfflineStateCallback {
	
	/**
	 * 初始化完成回调
	 * @param manager 初始化好的管理器
	 */
	public void onInitComplete(OfflineManager manager);

}
