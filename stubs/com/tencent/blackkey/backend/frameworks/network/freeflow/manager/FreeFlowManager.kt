// The carriers' free-flow stand-in under the second name that the code imports it by (see
// freeflow/core/FreeFlowManager.java).
package com.tencent.blackkey.backend.frameworks.network.freeflow.manager

typealias FreeFlowManager = com.tencent.blackkey.backend.frameworks.network.freeflow.core.FreeFlowManager
