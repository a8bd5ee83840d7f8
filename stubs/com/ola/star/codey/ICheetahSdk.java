/*
 * Stand-in for the audit SDK's interface (the SDK is not served).
 */
package com.ola.star.codey;

public interface ICheetahSdk {
    /** The audit event to report, or null when none has been recorded. */
    String getEvent();
}
