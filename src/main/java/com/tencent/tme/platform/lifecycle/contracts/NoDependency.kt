package com.tencent.tme.platform.lifecycle.contracts

/**
 * 表示依赖项为空
 */
class NoDependency : ILifecycleAware {
}
