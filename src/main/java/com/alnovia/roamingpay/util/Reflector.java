/*
 * Looks up methods and fields by name through reflection and then invokes or reads them. Each
 * Class, Method and Field is cached under a string key in static concurrent maps. Public calls go
 * through findMethod or findField, which load the class and then search public members, declared
 * members and each superclass in turn, making non-public finds accessible before caching them.
 * Failures reach the caller as IllegalArgumentException, except in getSystemInterface and
 * getFieldOrDefault, which return null or the default. getSystemInterface turns a service binder
 * into its interface through the Stub's asInterface.
 */
package com.alnovia.roamingpay.util;

import android.os.IBinder;

import com.alnovia.roamingpay.wrapper.ServiceManagerWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helper that caches looked-up classes, methods and fields in static maps shared by all
 * callers; every public entry point reports lookup or invocation failure as
 * IllegalArgumentException.
 */
public class Reflector {
    /**
     * Shared by findMethod and findField through loadClass.
     */
    private static ConcurrentHashMap<String, Class<?>> classCache = new ConcurrentHashMap<>();

    /**
     * Key: class name, method name and each parameter type name, concatenated in order.
     */
    private static ConcurrentHashMap<String, Method> methodCache = new ConcurrentHashMap<>();

    /**
     * Key: class name followed by field name.
     */
    private static ConcurrentHashMap<String, Field> fieldCache = new ConcurrentHashMap<>();

    /**
     * Returns null when the class cannot be found; only successful loads are cached, so a missing
     * class is retried on every call.
     */
    private static Class<?> loadClass(String className) {
        // The check and the get are separate steps, so two threads may both load and put the same
        // class; the later put just overwrites an equal value.
        if (classCache.containsKey(className)) {
            return classCache.get(className);
        }

        Class<?> classResult = null;
        try {
            // Class.forName uses this class's own loader and runs the class's static initialiser
            // if it has not run yet.
            classResult = Class.forName(className);
            if (classResult != null) {
                classCache.put(className, classResult);
            }
        } catch (ClassNotFoundException e) {
            // The stack trace is printed and null is returned; nothing is thrown from here.
            e.printStackTrace();
        }

        return classResult;
    }

    private static Method findMethod(String className, String methodName, Class<?>... types) {
        StringBuilder stringBuilder = new StringBuilder();

        // The key is the plain concatenation with no separator, so class "a.B" with method "cd"
        // and class "a.Bc" with method "d" share one key.
        stringBuilder.append(className).append(methodName);
        // Types are appended in order, so overloads get different keys; for example, (String, int)
        // adds "java.lang.Stringint".
        for (Class<?> type : types) {
            stringBuilder.append(type.getName());
        }

        String sigName = stringBuilder.toString();
        // Only non-null lookups are ever stored, so a hit here is always a usable Method.
        if (methodCache.containsKey(sigName)) {
            return methodCache.get(sigName);
        }

        // A lookup failure surfaces here as IllegalArgumentException; a null result (unknown class
        // or empty name) is not cached and makes the caller's setAccessible throw.
        Method method = findMethodOrThrow(loadClass(className), methodName, types);
        if (method != null) {
            methodCache.put(sigName, method);
        }

        return method;
    }

    private static Field findField(String className, String fieldName) {
        String sigName = className + fieldName;

        if (fieldCache.containsKey(sigName)) {
            return fieldCache.get(sigName);
        }

        // findFieldOrThrow wraps every lookup error, including one from a null class, as
        // IllegalArgumentException.
        Field field = findFieldOrThrow(loadClass(className), fieldName);
        if (field != null) {
            fieldCache.put(sigName, field);
        }

        return field;
    }

    /**
     * The method is resolved against the runtime class of instance, not a declared type, so a
     * subclass instance also finds superclass members through the lookup chain.
     */
    public static Object invokeMethod(Object instance, Object[] arg,
            String methodName, Class<?>... types) throws NoSuchMethodException,
            IllegalArgumentException {

        // Checked before the try, so this exception is thrown directly rather than wrapped.
        if (instance == null) {
            throw new IllegalArgumentException("target is NULL");
        }

        try {
            if (methodName == null) {
                // Thrown inside the try, so the caller receives it wrapped as
                // IllegalArgumentException, not as NoSuchMethodException.
                throw new NoSuchMethodException("methodName is NULL");
            }

            Method method = findMethod(instance.getClass().getName(),
                    methodName, types);
            // Also needed for methods found through getMethod, such as public methods of a
            // non-public class.
            method.setAccessible(true);
            // arg must match types in count and order; a mismatch fails inside invoke and is
            // wrapped below.
            return method.invoke(instance, arg);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the target method arrives as InvocationTargetException and is
            // wrapped again, so the original is two causes deep.
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            // Catches everything else, including the NoSuchMethodException thrown above.
            throw new IllegalArgumentException(e);
        }
    }

    public static Object invokeMethodWithArg(Object instance, Object arg,
            String methodName, Class<?> type) throws NoSuchMethodException,
            IllegalArgumentException {

        // type must be the declared parameter type, for example int.class rather than
        // Integer.class for a primitive parameter, or the lookup fails.
        return invokeMethod(instance, new Object[] { arg }, methodName,
                new Class<?>[] { type });
    }

    public static Object invokeNoArgMethod(Object instance, String methodName)
            throws NoSuchMethodException, IllegalArgumentException {

        // A null argument array is accepted by Method.invoke for a method with no parameters.
        return invokeMethod(instance, null, methodName);
    }

    public static Object invokeStaticMethodWithArg(String className, Object arg,
            String methodName, Class<?> type) throws NoSuchMethodException,
            IllegalArgumentException {
        // Same one-element wrapping as in invokeMethodWithArg, here for a static method.
        return invokeStaticMethod(className, new Object[] { arg }, methodName,
                new Class<?>[] { type });
    }

    public static Object invokeStaticMethod(String className, Object[] arg,
            String methodName, Class<?>... types) throws NoSuchMethodException,
            IllegalArgumentException {

        try {
            if (methodName == null) {
                throw new NoSuchMethodException();
            }

            // className is used as given, so members are searched from that class upward.
            Method method = findMethod(className, methodName, types);
            method.setAccessible(true);
            // Method.invoke takes a null receiver for a static method; an instance method found
            // here fails with NullPointerException, which is wrapped below.
            return method.invoke(null, arg);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object invokeStaticNoArgMethod(String className,
            String methodName) throws NoSuchMethodException,
            IllegalArgumentException {
        // An empty types array makes the cache key just className + methodName.
        return invokeStaticMethod(className, null, methodName,
                new Class<?>[] {});
    }

    public static Object getFieldValue(Object obj, String fieldName)
            throws NoSuchMethodException, IllegalArgumentException {

        try {
            if (fieldName == null) {
                throw new NoSuchMethodException();
            }

            // A null obj throws NullPointerException here, which is rethrown as
            // IllegalArgumentException.
            Field field = findField(obj.getClass().getName(), fieldName);
            // No setAccessible here; access to a non-public field works only because lookupField
            // already made it accessible before caching it.
            return field.get(obj);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object getStaticFieldValue(String className, String fieldName)
            throws NoSuchMethodException, IllegalArgumentException {
        try {
            if (fieldName == null) {
                throw new NoSuchMethodException();
            }

            Field field = findField(className, fieldName);
            // A null receiver reads a static field; for an instance field, Field.get throws
            // NullPointerException, which is wrapped below.
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Method findMethodOrThrow(Class<?> cls, String methodName,
            Class<?>... types) throws IllegalArgumentException {

        try {
            return lookupMethod(cls, methodName, types);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Method lookupMethod(Class<?> cls, String methodName,
            Class<?>... types) throws NoSuchMethodException {
        // Returning null instead of throwing lets an unknown class or empty name pass through
        // findMethod uncached.
        if (cls == null || methodName == null || methodName.length() == 0) {
            return null;
        }

        Method method = null;
        try {
            // Order: public members including inherited ones, then any member declared on the
            // class itself, then declared members of each superclass.
            method = cls.getMethod(methodName, types);
        } catch (NoSuchMethodException nsme) {
            try {
                // getDeclaredMethod sees members of cls alone at any access level, which is why
                // setAccessible is needed before invoke.
                method = cls.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
            } catch (NoSuchMethodException e) {
                try {
                    method = findSuperclassMethod(cls, methodName, types);
                } catch (NoSuchMethodException e2) {
                    // The superclass search's exception is replaced by one naming the starting
                    // class.
                    throw new NoSuchMethodException(methodName + " not found at "
                            + cls.getName());
                }
            }
        }

        return method;
    }

    private static Method findSuperclassMethod(Class<?> cls, String methodName,
            Class<?>... types) throws NoSuchMethodException {
        Method method = null;
        // Stops at the first superclass that declares a matching method, so the nearest
        // declaration wins.
        for (Class<?> tempCls = cls.getSuperclass(); tempCls != null
                && method == null; tempCls = tempCls.getSuperclass()) {
            try {
                method = tempCls.getDeclaredMethod(methodName, types);
                if (method == null) {
                    continue;
                }

                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // ignore
            }
        }

        // Reached only after the walk has passed Object without a match.
        throw new NoSuchMethodException("No method " + methodName + " in "
                + cls.toString());
    }

    private static Field findFieldOrThrow(Class<?> cls, String fieldName)
            throws IllegalArgumentException {

        try {
            return lookupField(cls, fieldName);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The types parameter is not used in field lookup.
     */
    private static Field lookupField(Class<?> cls, String fieldName,
            Class<?>... types) throws NoSuchFieldException {
        // Unlike lookupMethod, a null class is not checked here, so it fails with
        // NullPointerException, which findFieldOrThrow wraps.
        if (fieldName == null || fieldName.length() == 0) {
            return null;
        }

        Field field = null;

        try {
            // getField finds public fields only, including inherited ones and interface constants.
            field = cls.getField(fieldName);
        } catch (NoSuchFieldException nsfe) {
            try {
                // A non-public field needs setAccessible before it can be read.
                field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                try {
                    field = findSuperclassField(cls, fieldName);
                } catch (NoSuchFieldException e2) {
                    throw new NoSuchFieldException(fieldName + " not found at "
                            + cls.getName());
                }
            }
        }

        return field;
    }

    private static Field findSuperclassField(Class<?> cls, String fieldName)
            throws NoSuchFieldException {
        Field field = null;
        // Walks up to and including Object; the first superclass that declares the name wins, so a
        // nearer field hides a farther one of the same name.
        for (Class<?> tempCls = cls.getSuperclass(); tempCls != null
                && field == null; tempCls = tempCls.getSuperclass()) {
            try {
                field = tempCls.getDeclaredField(fieldName);
                if (field == null) {
                    continue;
                }

                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // ignore
            }
        }

        throw new NoSuchFieldException(fieldName + " not found at "
                + cls.getName());
    }

    /**
     * Returns the binder interface from the Stub class of className, the raw binder if the Stub
     * step finds no method, or null on any failure.
     */
    public static Object getSystemInterface(String serviceName,
            String className) {
        Object iBinder = null;
        try {
            iBinder = ServiceManagerWrapper.getSystemService(serviceName);
            // Binder interfaces expose asInterface on their nested Stub class, hence the "$Stub"
            // suffix.
            Class<?> clazz = Class.forName(className + "$Stub");
            Method method = clazz.getMethod("asInterface", IBinder.class);
            // asInterface runs only when a binder came back; with no binder, null is returned.
            if (method != null && iBinder != null) {
                iBinder = method.invoke(null, iBinder);
            }
        } catch (Exception e) {
            // Any failure, including a missing Stub class or a missing asInterface method, is
            // logged and yields null.
            LogUtils.warn("getSystemIService", "" + e.getMessage());
            iBinder = null;
        }

        return iBinder;
    }

    /**
     * Swallows every failure and returns defaultValue; the unchecked cast fails only later, at the
     * caller's use site, if the field type does not match T.
     */
    public static <T> T getFieldOrDefault(String className, String fieldName,
            T defaultValue) {
        @SuppressWarnings("unchecked")
        T value = (T) defaultValue;

        try {
            // A field that exists but holds null yields null, not defaultValue.
            value = (T) getStaticFieldValue(className, fieldName);
        } catch (Exception e) {
        }

        return value;
    }

    public static final void logReflectFailure(Exception e) {
        // Only e.getMessage() is logged, at info level, without the stack trace.
        LogUtils.info("Refector", "Fail to reflect: " + e.getMessage());
    }
}
