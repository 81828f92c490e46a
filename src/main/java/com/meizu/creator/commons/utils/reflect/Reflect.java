/*
 * Invokes methods by name through reflection and wraps each result so that calls can chain. on
 * starts from a class with no object, so only static methods match. call wraps the returned value
 * with its runtime class, so the next call looks up that class's methods and may use instance
 * ones. get unwraps the final value with an unchecked cast.
 */
package com.meizu.creator.commons.utils.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls on a class or object by name: Reflect.on("a.b.C").call("m", args).get().
 */
public class Reflect {
    private final Object mObject;
    private final Class<?> mType;

    private Reflect(Class<?> type, Object object) {
        mType = type;
        mObject = object;
    }

    public static Reflect on(String className) throws ReflectException {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the method of that name whose parameters take the arguments; its result is wrapped.
     */
    public Reflect call(String name, Object... args) throws ReflectException {
        // Only methods declared by the class itself are searched, not inherited ones. The first
        // method matching the name, argument count and types is used, in the order reflection
        // returns them.
        for (Method method : mType.getDeclaredMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)
                    && (mObject != null || Modifier.isStatic(method.getModifiers()))) {
                try {
                    method.setAccessible(true);
                    Object result = method.invoke(mObject, args);
                    // A null result is wrapped with Object.class and null, so get returns null.
                    return new Reflect(result == null ? Object.class : result.getClass(), result);
                } catch (IllegalAccessException e) {
                    throw new ReflectException(e);
                } catch (InvocationTargetException e) {
                    // The method's own exception is unwrapped so that callers see it as the cause.
                    throw new ReflectException(e.getCause());
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(mType.getName() + "." + name));
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) mObject;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are compared through their boxed class, so an Integer argument
            // matches int; a null argument matches any type.
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
