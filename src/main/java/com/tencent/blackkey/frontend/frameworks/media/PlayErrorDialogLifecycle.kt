/*
 * Declares an empty class, marked LifecycleAware, that implements ILifecycleAware with no members.
 */
package com.tencent.blackkey.frontend.frameworks.media

import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware

@LifecycleAware
class PlayErrorDialogLifecycle : ILifecycleAware
