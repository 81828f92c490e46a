/*
 * Static helpers that create objects, call methods and read fields by name through
 * ReflectionCache, so each class, method and field is resolved once and then reused. Method calls
 * and field reads first make the member accessible, so private members work as well. Calls made
 * without explicit parameter types infer them from the runtime classes of the arguments.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflector {
    
    /**
     * 初始化Class
     * @param className 全类名
     * @param parameterTypes 构造函数参数类型
     * @param parameters 构造函数参数
     */
    public static Object newInstance(final String className, final Class<?> parameterTypes[], final Object parameters[]) throws Exception {
        // Null or empty parameters select the public no-argument constructor, and parameterTypes
        // is then ignored.
        if (parameters == null || parameters.length <= 0) {
            return ReflectionCache.instance().loadClass(className).getConstructor().newInstance();
        }
        return ReflectionCache.instance().loadClass(className).getConstructor(parameterTypes).newInstance(parameters);
    }
    
    public static Object invokeStatic(String className, String methodName,
            final Class<?> parameterTypes[], final Object parameters[]) throws Exception {
        final Class<?> clazz = ReflectionCache.instance().loadClass(className);
        // Method.invoke ignores the null target for a static method. If the method found under
        // this name is an instance method, the call fails with NullPointerException.
        return invokeMethod(clazz, null, methodName, parameterTypes, parameters);
    }

    public static Object invokeStatic(String className, String methodName,
            final Object parameters[]) throws Exception {
        final Class<?> clazz = ReflectionCache.instance().loadClass(className);
        return invokeMethod(clazz, null, methodName, parameters);
    }

    private static Class<?>[] getParameterTypes(final Object parameters[]) {
        // Types come from runtime classes, so an int argument yields Integer.class and will not
        // match a method declared with int. A null element throws NullPointerException.
        final Class<?> parameterTypes[] = new Class<?>[parameters.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterTypes[i] = parameters[i].getClass();
        }
        return parameterTypes;
    }

    public static Object invokeInstance(Object object, final String methodName,
            final Object parameters[]) throws Exception {
        // The lookup starts at the runtime class, and findDeclaredMethod does not search
        // superclasses, so inherited methods are not found here.
        final Class<?> clazz = object.getClass();
        return invokeMethod(clazz, object, methodName, parameters);
    }
    
    private static Object invokeMethod(
            final Class<?> clazz, final Object target, 
            final String methodName, final Object parameters[]) throws Exception {
        // Without arguments the lookup uses no parameter types, so it matches only a
        // zero-parameter overload.
        if (parameters == null || parameters.length == 0) {
            final Method method = ReflectionCache.instance().findDeclaredMethod(clazz, methodName);
            method.setAccessible(true);
            return method.invoke(target);
        }
        final Method method = ReflectionCache.instance().findDeclaredMethod(clazz, methodName, getParameterTypes(parameters));
        method.setAccessible(true);
        return method.invoke(target, parameters);
    }
    
    public static Object invokeInstance(Object object, final String methodName,
            final Class<?> parameterTypes[], final Object parameters[]) throws Exception {
        final Class<?> clazz = object.getClass();
        return invokeMethod(clazz, object, methodName, parameterTypes, parameters);
    }

    private static Object invokeMethod(
            final Class<?> clazz, final Object target, 
            final String methodName, final Class<?>[] parameterTypes, final Object[] parameters) throws Exception {
        if (parameters == null || parameters.length == 0) {
            final Method method = ReflectionCache.instance().findDeclaredMethod(clazz, methodName);
            method.setAccessible(true);
            return method.invoke(target);
        }
        final Method method = ReflectionCache.instance().findDeclaredMethod(clazz, methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, parameters);
    }
    
    public static Object getField(Object object, Class<?> clazz, final String fieldName)
            throws NoSuchFieldException {
        if (clazz == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        // Every failure here is reported as NoSuchFieldException. That includes a missing field, a
        // null result from findField, or a read that Field.get rejects for the given object.
        try {
            Field field = ReflectionCache.instance().findField(clazz, fieldName);
            field.setAccessible(true);
            // For a static field, object may be null because get ignores it.
            return field.get(object);
        } catch(Exception e) {
            throw new NoSuchFieldException(fieldName);
        }
    }

    private static Object getFieldInHierarchy(Object object,
            Class<?> clazz, final String fieldName) throws NoSuchFieldException {
        // Walks from clazz up through its superclasses until a read succeeds, and getSuperclass
        // returns null past Object, which ends the loop. For example, a field declared on the
        // parent of clazz fails on clazz and then succeeds on the next pass.
        while (clazz != null) {
            try {
                return getField(object, clazz, fieldName);
            } catch (NoSuchFieldException e) {
            }

            try {
                clazz = clazz.getSuperclass();
            } catch (Exception e) {
                break;
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    public static Object getStaticField(String className, final String fieldName)
            throws NoSuchFieldException {
        if (className == null || fieldName == null) {
            throw new IllegalArgumentException("parameter can not be null!");
        }

        Class<?> clazz;
        try {
            clazz = ReflectionCache.instance().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("className not found");
        }
        // A null object is passed, so only static fields can be read. An instance field met on the
        // way fails, and the walk continues up the hierarchy.
        return getFieldInHierarchy(null, clazz, fieldName);
    }

}
