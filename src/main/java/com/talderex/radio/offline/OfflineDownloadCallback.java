/*
 * Package-private listener for one offline download's lifecycle; every event carries the task id
 * and SongInfo, and failures add an integer code and a message.
 */
package com.talderex.radio.offline;

import com.talderex.radio.model.SongInfo;

interface OfflineDownloadCallback {

	/***
	 * 任务开始下载
	 */
	public void onDownloadStart(String id, SongInfo info);

	/**
	 * 任务下载成功
	 */
	public void onDownloadSuccess(String id, SongInfo info);

	/**
	 * 任务下载失败
	 */
	public void onDownloadError(String id, SongInfo info, int errorCode,
			String msg);

	/***
	 * 任务取消下载
	 */
	public void onDownloadCancelled(String id, SongInfo info);
}
