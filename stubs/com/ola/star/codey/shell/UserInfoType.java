/*
 * Stand-in for the audit SDK's user-info keys (the SDK is not served).
 */
package com.ola.star.codey.shell;

public enum UserInfoType {
    TYPE_APP_KEY,
    TYPE_Q16,
    TYPE_Q36
}
