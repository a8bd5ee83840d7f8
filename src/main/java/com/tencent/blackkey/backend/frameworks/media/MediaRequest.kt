package com.tencent.blackkey.backend.frameworks.media

import android.os.Parcelable

/**
 * A request to a media play manager that has no mediaRequest overload of its own type.
 */
interface MediaRequest : Parcelable
