/*
 * Wraps a class or an object so reflective calls can be chained: each call returns a wrapper
 * around its result, and get() ends the chain.
 */
package com.fennotix.sdk.framework.utils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflect(type or object), then newInstance() or method(name, args...), then get() the object.
 * A method is found by name and by arguments that its parameters accept: a boxed value for a
 * primitive, a subclass for its super type. Failures are thrown as RuntimeException.
 */
public class ReflectUtils {
    private final Class<?> type;
    private final Object object;

    /**
     * For reflect(Class) the object is the Class itself; Method.invoke ignores the receiver of a
     * static method, so static calls work through it.
     */
    private ReflectUtils(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static ReflectUtils reflect(Class<?> clazz) {
        return new ReflectUtils(clazz, clazz);
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object.getClass(), object);
    }

    public ReflectUtils newInstance() {
        try {
            // Only the no-argument constructor is used; any exception it or the lookup throws is
            // rethrown wrapped.
            return reflect(type.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the result's ReflectUtils, or this one for a void method.
     */
    public ReflectUtils method(String name, Object... args) {
        // Walks the type and then each superclass, including private methods; the first method
        // that matches is called, and among overloads the order comes from getDeclaredMethods,
        // which is unspecified.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        Object result = method.invoke(object, args);
                        return method.getReturnType() == void.class ? this : reflect(result);
                    } catch (InvocationTargetException e) {
                        // The called method's own exception is unwrapped and becomes the cause.
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(type.getName() + "." + name));
    }

    public <T> T get() {
        return (T) object;
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // 基本类型按其包装类比较: the default value in a one-element array is boxed.
            Class<?> param = params[i].isPrimitive() ? Array.get(Array.newInstance(params[i], 1), 0).getClass() : params[i];
            // A null argument matches any reference parameter but never a primitive one.
            if (args[i] == null ? params[i].isPrimitive() : !param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
