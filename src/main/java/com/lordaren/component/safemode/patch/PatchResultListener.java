package com.lordaren.component.safemode.patch;

/**
 * Told the outcome of a hot patch by SafeModeTinkerResultService.
 */
public interface PatchResultListener {
    /**
     * @param patchVersion version of the patch, when known
     * @param success      whether the patch was applied
     * @param costTime     how long patching took, in milliseconds
     */
    void onPatchResult(String patchVersion, boolean success, long costTime);
}
