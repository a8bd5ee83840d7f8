package com.tencent.blackkey.tools

object ReflectUtils {
    /**
     * The value of the named field of the object, declared by its class or a superclass, hidden or
     * not; null when there is no such field or it cannot be read.
     */
    @JvmStatic
    fun getField(obj: Any, name: String): Any? {
        var clazz: Class<*>? = obj.javaClass
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(name).apply { isAccessible = true }.get(obj)
            } catch (e: NoSuchFieldException) {
                clazz = clazz.superclass
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }
}
