/*
 * Reflection helpers that read, write or call members declared directly on the given class, not
 * inherited ones, making non-public members accessible first; any failure is printed and
 * swallowed.
 */
package com.lanmeto.libcommon.base.hookapp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtil {

    /**
     * Returns null both when the field holds null and when lookup or reading fails, so callers
     * can't tell these apart; pass null as instance for a static field.
     */
    static Object getField(Class clazz, Object instance, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }

            return field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A missing field or a value of the wrong type leaves the field unchanged, and the error is
     * only printed.
     */
    static void setField(Class clazz, Object instance, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }

            field.set(instance, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parameterTypes must match the declared signature exactly; the result is the method's return
     * value, null for a void method, or null on any failure.
     */
    static Object invokeMethod(Class clazz, Object instance, String methodName, Class[] parameterTypes, Object[] args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            if (!Modifier.isPublic(method.getModifiers())) {
                method.setAccessible(true);
            }

            return method.invoke(instance, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
