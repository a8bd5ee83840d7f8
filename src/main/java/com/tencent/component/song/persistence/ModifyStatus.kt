package com.tencent.component.song.persistence

/**
 * A local change of a relation row not yet sent to the server (stored by ordinal).
 */
enum class ModifyStatus {
    MODIFY_STATUS_NULL,
    MODIFY_STATUS_ADD,
    MODIFY_STATUS_DELETE
}
