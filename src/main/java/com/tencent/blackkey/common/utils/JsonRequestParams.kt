package com.tencent.blackkey.common.utils

import com.google.gson.JsonObject

/**
 * The params of a request as a JSON object, in the builder forms the requests use; each build
 * returns null when no param was given.
 */
object JsonRequestParams {
    object Params {
        class Builder : GsonHelper.JsonObjectBuilder() {
            fun build(block: (Builder) -> Unit): JsonObject? {
                block(this)
                return result()
            }
        }
    }

    object Json {
        class ObjectBuilder : GsonHelper.JsonObjectBuilder() {
            fun build(block: ObjectBuilder.() -> Unit): JsonObject? {
                block()
                return result()
            }
        }
    }

    object Dsl {
        class Builder {
            fun build(block: () -> JsonObject): JsonObject? = block().takeIf { it.size() > 0 }
        }
    }
}
