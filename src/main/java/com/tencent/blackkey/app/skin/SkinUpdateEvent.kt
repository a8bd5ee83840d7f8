package com.tencent.blackkey.app.skin

/** Posted on the EventBus when the skin changes: views that use skin colours redraw. */
class SkinUpdateEvent
