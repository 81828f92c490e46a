package com.meizu.statsapp.v3.util.reflect;

import com.meizu.statsapp.v3.reflect.Reflector;

/**
 * Static fields and instance methods by name.
 */
public class ReflectionHelper {

    /** A missing class is reported like a missing field. */
    public static Object getStaticField(String className, String fieldName) throws NoSuchFieldException {
        try {
            return Reflector.getStaticField(className, fieldName);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is turned into NoSuchFieldException, and its cause is
            // not kept.
            throw new NoSuchFieldException(className + "." + fieldName);
        }
    }

    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes,
            Object[] parameters) throws Exception {
        // Exceptions reach the caller unchanged.
        return Reflector.invokeInstance(object, methodName, parameterTypes, parameters);
    }
}
