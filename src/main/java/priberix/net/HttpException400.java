/*
 * Carries the numeric "code" that AndroidHttpClient.after() parses from an HTTP 400 JSON body,
 * with named constants for known codes.
 */
package priberix.net;

import java.io.IOException;

public class HttpException400 extends IOException {
    public static final int CODE_ACCESS_TOKEN_HAS_EXPIRED = 106;
    /**
     * Codes 103, 119 and 123 never reach this class from after(), which throws
     * OAuthNotAuthorizedException for them.
     */
    public static final int CODE_INVALID_REFRESH_TOKEN = 119;
    public static final int CODE_ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED = 123;
    public static final int CODE_INVALID_ACCESS_TOKEN = 103;
    public static final int CODE_USERNAME_PASSWORD_MISMATCH = 120;
    public static final int CODE_INVALID_USER = 121;
    public static final int CODE_USER_HAS_BLOCKED = 122;

    public static final int ERR_USER_NAME_BANNED = 1100;
    public static final int ERR_USER_NAME_CHANGE_LIMIT = 1102;
    public static final int ERR_USER_NAME_FORMAT = 1103;
    public static final int ERR_USER_DESC_FORBIDDEN = 1104;
    public static final int ERR_USER_UID_FORMAT = 1105;
    public static final int ERR_USER_UID_TOKEN = 1106;

    // 表示token刷新成功
    public static final int CODE_TOKEN_REFRESHED = -1;

    // code值为解析接口响应json失败不存在,使用这个code值
    public static final int CODE_UNKNOWN = 999;

    /**
     * Always positive when thrown by after(), which throws this only for a code above 0.
     */
    public int code;

    public HttpException400(int code) {
        this.code = code;
    }

}
