package com.meizu.statsapp.v3.lib.util;

import com.meizu.statsapp.v3.reflect.Reflector;

/**
 * Static method calls by class and method name.
 */
public class ReflectHelper {

    public static Object invoke(String className, String methodName, Class<?>[] parameterTypes,
            Object[] parameters) throws Exception {
        // Exceptions from the lookup or the call reach the caller unchanged.
        return Reflector.invokeStatic(className, methodName, parameterTypes, parameters);
    }
}
