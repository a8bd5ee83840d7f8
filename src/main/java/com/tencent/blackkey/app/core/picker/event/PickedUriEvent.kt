package com.tencent.blackkey.app.core.picker.event

import android.net.Uri

/**
 * The answer of the system picker the main activity started: the picked uri, or null when the
 * user cancelled.
 */
class PickedUriEvent(val uri: Uri?)
