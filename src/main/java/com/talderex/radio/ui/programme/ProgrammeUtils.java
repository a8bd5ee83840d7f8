/*
 * Treats a creator id as the current user's when it is null or empty, or when it equals the
 * account manager's non-empty user id.
 */
package com.talderex.radio.ui.programme;

import com.talderex.radio.FMApp;

public class ProgrammeUtils {
	public static boolean checkIsUserMake(String creatorId) {
		String userId = FMApp.getFMApp().getAccountManager().getUserId();
		return creatorId == null || creatorId.isEmpty() || (userId != null && !userId.isEmpty() && userId.equals(creatorId));
	}
}
