package com.meizu.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stand-in for the vendor's small reflection helper (com.meizu.reflect.Reflect), which is not served
 * by any registry: looks a class up by name and calls its constructors and methods through
 * java.lang.reflect, with only the members that the app calls (from, clazz, method/invoke,
 * constructor/newInstance).
 */
public class Reflect {

    private final Class<?> mClass;

    private Reflect(Class<?> clazz) {
        mClass = clazz;
    }

    public static Reflect from(String className) throws ClassNotFoundException {
        return new Reflect(Class.forName(className));
    }

    public static Reflect from(ClassLoader loader, String className) throws ClassNotFoundException {
        return new Reflect(Class.forName(className, true, loader));
    }

    public Class<?> clazz() {
        return mClass;
    }

    public MethodReflect method(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method;
        try {
            method = mClass.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            method = findDeclared(name, parameterTypes);
        }
        method.setAccessible(true);
        return new MethodReflect(method);
    }

    public ConstructorReflect constructor(Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<?> constructor = mClass.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return new ConstructorReflect(constructor);
    }

    private Method findDeclared(String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = mClass; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(mClass.getName() + "." + name);
    }

    public static class MethodReflect {
        private final Method mMethod;

        MethodReflect(Method method) {
            mMethod = method;
        }

        /** Calls the method on {@code receiver} (null for a static method). */
        public Object invoke(Object receiver, Object... args) throws Exception {
            return mMethod.invoke(receiver, args);
        }
    }

    public static class ConstructorReflect {
        private final Constructor<?> mConstructor;

        ConstructorReflect(Constructor<?> constructor) {
            mConstructor = constructor;
        }

        public Object newInstance(Object... args) throws Exception {
            return mConstructor.newInstance(args);
        }
    }
}
