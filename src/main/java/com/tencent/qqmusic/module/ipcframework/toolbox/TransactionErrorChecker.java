package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.Parcel;
import android.os.TransactionTooLargeException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Type checks and failure reading for the values an IPC call carries.
 */
public final class TransactionErrorChecker {
    private static final Map<Class<?>, Class<?>> BOXES = new HashMap<>();

    static {
        BOXES.put(boolean.class, Boolean.class);
        BOXES.put(byte.class, Byte.class);
        BOXES.put(char.class, Character.class);
        BOXES.put(short.class, Short.class);
        BOXES.put(int.class, Integer.class);
        BOXES.put(long.class, Long.class);
        BOXES.put(float.class, Float.class);
        BOXES.put(double.class, Double.class);
    }

    private TransactionErrorChecker() {
    }

    private static Class<?> boxed(Class<?> clazz) {
        Class<?> box = BOXES.get(clazz);
        return box != null ? box : clazz;
    }

    /** Same class, a primitive type and its box counting as one. */
    public static boolean isClassEquals(Class<?> a, Class<?> b) {
        return a != null && b != null && boxed(a) == boxed(b);
    }

    /** A primitive type or its box: a value of it is never null. */
    public static boolean isBasicType(Class<?> clazz) {
        return clazz != null && (clazz.isPrimitive() || BOXES.containsValue(clazz));
    }

    /**
     * The type to record for a value of the given class: the class itself where it is public and
     * named, else the collection interface or the nearest public superclass that it has.
     */
    public static Class<?> resolveType(Class<?> clazz) {
        if (Modifier.isPublic(clazz.getModifiers()) && !clazz.isAnonymousClass()) {
            return clazz;
        }
        for (Class<?> collection : new Class<?>[]{List.class, Map.class, Set.class}) {
            if (collection.isAssignableFrom(clazz)) {
                return collection;
            }
        }
        Class<?> parent = clazz.getSuperclass();
        return parent == null ? Object.class : resolveType(parent);
    }

    /** Writes the value into the parcel; a value that a parcel cannot hold is named in the error. */
    public static void writeValue(Parcel dest, Object value) {
        try {
            dest.writeValue(value);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("can't write " + value.getClass().getName() + " into a parcel", e);
        }
    }

    /** Whether the failure, or one of its causes, is a transaction too large for the binder. */
    public static boolean isTransactionTooLarge(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof TransactionTooLargeException) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    /** "Class.method(ParamType, ...)" for logs. */
    public static String describeMethod(Method method) {
        StringBuilder sb = new StringBuilder(method.getDeclaringClass().getSimpleName())
                .append('.').append(method.getName()).append('(');
        Class<?>[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(params[i].getSimpleName());
        }
        return sb.append(')').toString();
    }
}
