/*
 * Calls a public method by name on an object through reflection, looked up on the object's runtime
 * class, and returns whatever the method returns.
 */
package sdk.meizu.traffic.helper;

import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object invokeMethod(Object target, String methodName, Class<?>[] types, Object[] params)
            throws Exception {
        // A null target throws NullPointerException here, before any lookup.
        return invokeMethodOnClass(target.getClass(), target, methodName, types, params);
    }

    private static Object invokeMethodOnClass(Class<?> cls, Object target, String methodName, Class<?>[] types, Object[] params)
            throws Exception {
        Method method;
        if (params != null && params.length != 0) {
            // getMethod finds public methods only, inherited ones included. The types are used
            // only when params is non-empty, so a no-argument overload is chosen for null or empty
            // params.
            method = cls.getMethod(methodName, types);
            // setAccessible lets invoke succeed when the public method's declaring class is not
            // itself public.
            method.setAccessible(true);
            return method.invoke(target, params);
        } else {
            method = cls.getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        }
    }

}
