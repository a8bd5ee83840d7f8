/*
 * Exception that carries an HTTP status plus the code, msg and request fields of a JSON error
 * body; Api.parseResponse builds it for any status of 300 or above. The status-and-json
 * constructor parses the body with the shared JsonUtils parser. It leaves the fields at 0 or null
 * when the status is 500 or more, the body is null, or the body is not a JSON object. The
 * constants are code values that callers can compare against the code field.
 */
package com.talderex.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

public class ApiError extends Exception {

  public static final int UNKNOWN = 999;// 未知错误
  public static final int NEED_PERMISSION = 1000;// 无权限
  public static final int URI_NOT_FOUND = 1001;// 引用了错误的URI
  public static final int MISSING_ARGS = 1002;// 缺少参数
  public static final int IMAGE_TOO_LARGE = 1003;// uploaded image is too large
  public static final int HAS_BAN_WORD = 1004;// has ban word
  public static final int INPUT_TOO_SHORT = 1005;// input is too short
  public static final int TARGET_NOT_FOUND = 1006;// uri in request params not
                                                  // found
  public static final int NEED_CAPTCHA = 1007;
  public static final int IMAGE_UNKNOWN = 1008;
  public static final int IMAGE_WRONG_FORMAT = 1009;
  public static final int UNKNOWN_V2_ERROR = 1999;// V2未知错误

  public static final int INVALID_REQUEST_SCHEME = 100;// 无效的请求Scheme
  public static final int INVALID_REQUEST_METHOD = 101;// 无效的请求方法
  public static final int ACCESS_TOKEN_IS_MISSING = 102;// Access Token 丢失
  public static final int INVALID_ACCESS_TOKEN = 103;// 不合法的Token
  public static final int INVALID_APIKEY = 104;// 不合法的Apikey
  public static final int APIKEY_IS_BLOCKED = 105;// apikey被封禁
  public static final int ACCESS_TOKEN_HAS_EXPIRED = 106;// Access Token 过期
  public static final int INVALID_REQUEST_URI = 107;
  public static final int INVALID_CREDENTIAL = 108;
  public static final int INVALID_CREDENTIAL2 = 109;
  public static final int NOT_TRIAL_USER = 110;
  public static final int RATE_LIMIT_EXCEEDED = 111;// 访问次数超过限制
  public static final int RATE_LIMIT_EXCEEDED2 = 112;// 访问次数超过限制
  public static final int REQUIRED_PARAMETER_IS_MISSING = 113;// 缺少必要的参数
  public static final int UNSUPPORTED_GRANT_TYPE = 114;// 验证方式不支持
  public static final int UNSUPPORTED_RESPONSE_TYPE = 115;
  public static final int CLIENT_SECRET_MISMATCH = 116;// ClientSecret错误
  public static final int REDIRECT_URI_MISMATCH = 117;// RedirectUrl不一致
  public static final int INVALID_AUTHORIZATION_CODE = 118;// 不合法的AuthorizationCode
  public static final int INVALID_REFRESH_TOKEN = 119;// 不合法的RefreshToken
  public static final int USERNAME_PASSWORD_MISMATCH = 120;// 用户名密码错误
  public static final int INVALID_USER = 121;// 不合法的用户
  public static final int USER_HAS_BLOCKED = 122;// 用户被禁止
  public static final int ACCESS_TOKEN_HAS_EXPIRED_SINCE_PASSWORD_CHANGED = 123;// 密码已修改，此Token已过期
  public static final int ACCESS_TOKEN_HAS_NOT_EXPIRED = 124;// Access Token has
                                                             // not expired

  @Expose
  public int code;
  @Expose
  public String request;
  @Expose
  public String msg;

  /**
   * http status code
   */
  public int status;

  /**
   * The raw body is kept even when it cannot be parsed, so getJson still returns it.
   */
  private String json; // json string

  /**
   * Builds an error with no body, so getJson returns null and request stays null.
   */
  public ApiError(final int status, final int code, final String msg) {
    json = null;
    this.status = status;
    this.code = code;
    this.msg = msg;
    this.request = null;
  }

  /**
   * Status 500 or above skips parsing entirely. Otherwise each field is read on its own: a body
   * {"code":103,"msg":"x"} sets code 103 and msg x and leaves request null. A field with the wrong
   * type is logged and keeps its default.
   */
  public ApiError(final int status, final String json) {
    this.status = status;
    this.json = json;

    if (status >= 500 || json == null) {
      this.code = 0;
      this.msg = null;
      this.request = null;
      return;
    }

    final JsonParser parser = JsonUtils.getJsonParser();
    JsonObject object = null;
    try {
      final JsonReader reader = new JsonReader(new StringReader(json));
      // parse throws on malformed text and getAsJsonObject throws on an array or primitive; both
      // land in the catch and leave object null.
      object = parser.parse(reader).getAsJsonObject();
    } catch (final Exception e) {
      e.printStackTrace();
    }

    if (object != null) {
      final JsonElement codeEle = object.get("code");
      if (codeEle != null) {
        try {
          this.code = codeEle.getAsInt();
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
      final JsonElement msgEle = object.get("msg");
      if (msgEle != null) {
        try {
          this.msg = msgEle.getAsString();
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
      final JsonElement reqEle = object.get("request");
      if (reqEle != null) {
        try {
          this.request = reqEle.getAsString();
        } catch (final Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      this.code = 0;
      this.msg = null;
      this.request = null;
    }
  }

  public String getJson() {
    return json;
  }

  /**
   * Leaves out request and the raw JSON.
   */
  @Override
  public String toString() {
    return "[ApiError status=" + status + ", code=" + code + ", msg=" + msg + "]";
  }

}
