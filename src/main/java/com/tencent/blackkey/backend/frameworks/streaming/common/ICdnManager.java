/*
 * Declares the CDN manager contract, binds its default implementation through the Import
 * annotation, and defines result codes for switching the speed URL; the value 1 is not among these
 * codes.
 */
package com.tencent.blackkey.backend.frameworks.streaming.common;

import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnManager;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.moduler.Import;

@Import(defaultImpl = CdnManager.class)
public interface ICdnManager extends IManager {
    int CHANGE_SPEED_URL_SUC = 0;
    int CHANGE_SPEED_URL_FAILED_BY_ALREADY_CHANGED = 2;
    int CHANGE_SPEED_URL_FAILED_BY_VKEY_NOT_INIT_OR_ERROR = 3;

    int changeCdn(int qualityType, String cdnJson);
    String getCdn();
    boolean changeToHttps();
}
