/*
 * Stand-in for the PandoraEx privacy monitor SDK (not published): a condition that the app gives it.
 */
package com.tencent.qmethod.pandoraex.api;

public interface Condition {

    boolean isMet();
}
