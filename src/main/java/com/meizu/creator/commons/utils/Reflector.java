/*
 * Looks up classes, methods and fields by name through reflection and keeps each hit in one of
 * three concurrent maps. The public invokeMethod and invokeField overloads go through
 * getCachedMethod or getCachedField, which load the class through getCachedClass. They then search
 * public members, including inherited ones, then members declared on the class itself, then those
 * declared on each superclass. A lookup that finds nothing yields null and is not cached, so a
 * later call searches again. Most failures reach callers as IllegalArgumentException.
 */
package com.meizu.creator.commons.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class Reflector {
    private static final String TAG = "Refector-Telephony";

    /**
     * Keyed by fully qualified class name; only classes that loaded are stored.
     */
    private static ConcurrentHashMap<String, Class<?>> mClassCache = new ConcurrentHashMap<String, Class<?>>();
    private static ConcurrentHashMap<String, Method> mMethodCache = new ConcurrentHashMap<String, Method>();
    private static ConcurrentHashMap<String, Field> mFieldCache = new ConcurrentHashMap<String, Field>();

    private static Class<?> getCachedClass(String cname) {
        Class<?> clazz = null;
        // A missing class is not stored, so each call for it retries Class.forName, prints the
        // stack trace and returns null.
        if (mClassCache.containsKey(cname))
            clazz = mClassCache.get(cname);
        else {
            try {
                clazz = Class.forName(cname);
                if (clazz != null)
                    mClassCache.put(cname, clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return clazz;
    }

    private static Method getCachedMethod(String sname, String mname,
                                          Class<?>... pType) {
        Method method = null;
        // The key is the class name, method name and parameter type names joined with no
        // separator; for example, class a.B, method foo and one int parameter give a.Bfooint.
        StringBuilder key = new StringBuilder();
        key.append(sname);
        key.append(mname);
        for (Class<?> cls : pType) {
            key.append(cls.getName());
        }
        if (mMethodCache.containsKey(key.toString())) {
            method = mMethodCache.get(key.toString());
        } else {
            Class<?> clazz = getCachedClass(sname);
            if (clazz != null) {
                method = reflectMethod(clazz, mname, pType);
                if (method != null) {
                    mMethodCache.put(key.toString(), method);
                }
            }
        }

        return method;
    }

    private static Field getCachedField(String sname, String fname) {
        Field field = null;
        // Same scheme as methods without parameter types: class a.B and field x give a.Bx.
        String key = sname + fname;
        if (mFieldCache.containsKey(key)) {
            field = mFieldCache.get(key);
        } else {
            Class<?> clazz = getCachedClass(sname);
            if (clazz != null) {
                field = reflectField(clazz, fname);
                if (field != null)
                    mFieldCache.put(key, field);
            }
        }
        return field;
    }

    public static Object invokeMethod(Object obj, Object[] param,
                                      String methodName, Class<?>... pType) throws NoSuchMethodException,
            IllegalArgumentException {
        Object object = null;
        try {
            if (methodName != null) {
                // The runtime class of obj is searched, so a method declared only on a subclass is
                // still found; a null obj throws NullPointerException here, which is rethrown as
                // IllegalArgumentException.
                Method method = getCachedMethod(obj.getClass().getName(),
                        methodName, pType);

                // A method that cannot be found leaves object null, so callers cannot tell it
                // apart from a method that returned null.
                if (method != null) {
                    method.setAccessible(true);
                    object = method.invoke(obj, param);
                }
            } else {
                // This NoSuchMethodException is caught by the catch-all below, so callers receive
                // it wrapped in IllegalArgumentException.
                throw new NoSuchMethodException();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public static Object invokeMethod(Object obj, Object param,
                                      String methodName, Class<?> pType) throws NoSuchMethodException,
            IllegalArgumentException {
        // A null param still becomes a one-element array holding null, so it suits single-argument
        // methods only.
        return invokeMethod(obj, new Object[] { param }, methodName,
                new Class<?>[] { pType });
    }

    public static Object invokeMethod(Object obj, String methodName)
            throws NoSuchMethodException, IllegalArgumentException {
        // Resolves to the varargs overload with no parameter types and a null argument array,
        // which Method.invoke treats as no arguments.
        return invokeMethod(obj, null, methodName);
    }

    public static Object invokeMethod(String className, Object param,
                                      String methodName, Class<?> pType) throws NoSuchMethodException,
            IllegalArgumentException {
        return invokeMethod(className, new Object[] { param }, methodName,
                new Class<?>[] { pType });
    }

    public static Object invokeMethod(String className, Object[] param,
                                      String methodName, Class<?>... pType) throws NoSuchMethodException,
            IllegalArgumentException {
        Object object = null;

        try {
            if (methodName != null) {
                Method method = getCachedMethod(className, methodName, pType);

                if (method != null) {
                    method.setAccessible(true);
                    // The receiver is null, so only static methods work; for an instance method
                    // invoke throws, and that error is wrapped like the others.
                    object = method.invoke(null, param);
                }
            } else {
                throw new NoSuchMethodException();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return object;
    }

    public static Object invokeMethod(String className, String methodName)
            throws NoSuchMethodException, IllegalArgumentException {
        // The empty type array selects the zero-parameter static method.
        return invokeMethod(className, null, methodName, new Class<?>[] {});
    }

    public static Object invokeField(Object obj, String fieldName)
            throws NoSuchMethodException, IllegalArgumentException {
        Object object = null;
        try {
            if (fieldName != null) {
                Field field = getCachedField(obj.getClass().getName(),
                        fieldName);
                if (field != null) {
                    // setAccessible is applied only on the fallback paths in getField; a field
                    // found by getField is public and is readable without it.
                    object = field.get(obj);
                }
            } else
                throw new NoSuchMethodException();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return object;
    }

    public static Object invokeField(String className, String fieldName)
            throws NoSuchMethodException, IllegalArgumentException {
        Object object = null;
        try {
            if (fieldName != null) {
                Field field = getCachedField(className, fieldName);
                if (field != null) {
                    // The null receiver means only static fields can be read.
                    object = field.get(null);
                }
            } else
                throw new NoSuchMethodException();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private static Method reflectMethod(Class<?> clazz, String name,
                                        Class<?>... pType) throws IllegalArgumentException {
        Method method = null;

        try {
            method = getMethod(clazz, name, pType);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return method;
    }

    private static Method getMethod(Class<?> clazz, String name,
                                    Class<?>... pType) {
        Method method = null;
        try {
            // The public lookup includes methods inherited from superclasses and interfaces. The
            // declared lookup below reaches non-public methods of clazz itself. The superclass
            // walk reaches non-public inherited ones.
            method = clazz.getMethod(name, pType);
        } catch (NoSuchMethodException e) {
            try {
                method = clazz.getDeclaredMethod(name, pType);
            } catch (NoSuchMethodException e1) {
                try {
                    method = getSuperClassMethod(clazz, name, pType);
                } catch (NoSuchMethodException e2) {
                    loge(e2);
                }
            }
            // Only members found on the fallback paths are made accessible here; invokeMethod
            // calls setAccessible on every method it runs anyway.
            if (null != method) {
                method.setAccessible(true);
            }
        }

        return method;
    }

    private static Method getSuperClassMethod(Class<?> clazz, String name,
                                              Class<?>... pType) throws NoSuchMethodException {
        Class<?> superClass = clazz.getSuperclass();
        Method method = null;
        // Walks up to Object and returns the nearest declaration, so an override in a closer
        // ancestor wins over one further up.
        while (superClass != null) {
            try {
                method = superClass.getDeclaredMethod(name, pType);
                if (method != null) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException e) {
            }
            superClass = superClass.getSuperclass();
        }
        throw new NoSuchMethodException("No method " + name + " in "
                + clazz.toString());
    }

    private static Field reflectField(Class<?> clazz, String name)
            throws IllegalArgumentException {
        Field field = null;

        try {
            field = getField(clazz, name);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }

        return field;
    }

    private static Field getField(Class<?> clazz, String name,
                                  Class<?>... pType) {
        Field field = null;
        try {
            // Follows the same three-step order as getMethod, applied to fields; pType is not used
            // in the search.
            field = clazz.getField(name);
        } catch (NoSuchFieldException e) {
            try {
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e1) {
                try {
                    field = getSuperClassField(clazz, name);
                } catch (NoSuchFieldException e2) {
                    loge(e2);
                }
            }
            if (null != field) {
                field.setAccessible(true);
            }
        }

        return field;
    }

    private static Field getSuperClassField(Class<?> clazz, String name)
            throws NoSuchFieldException {
        Class<?> superClass = clazz.getSuperclass();
        Field field = null;
        while (superClass != null) {
            try {
                field = superClass.getDeclaredField(name);
                if (field != null) {
                    field.setAccessible(true);
                    return field;
                }
            } catch (NoSuchFieldException e) {
            }
            superClass = superClass.getSuperclass();
        }
        throw new NoSuchFieldException("No field " + name + " in "
                + clazz.toString());
    }

    /**
     *
     * @param className
     *            类的全名
     * @param types
     *            构造函数的参数的类型
     * @param args
     *            初始化参数
     * @return 成功返回对应的任意对象
     */
    public static Object newInstance(String className, Class<?>[] types,
                                     Object... args) {
        try {
            Class<?> cls = Class.forName(className);
            // getConstructor finds only public constructors; any failure, including an exception
            // thrown by the constructor, prints the stack trace and returns null, and nothing is
            // cached.
            Constructor<?> con = cls.getConstructor(types);
            Object obj = con.newInstance(args);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T getConstant(String className, String fieldName,
                                    T defaultValue) {
        try {
            // The cast is unchecked, so a type mismatch only fails where the caller uses the
            // result. defaultValue is returned only when invokeField throws; a class or field that
            // cannot be found gives null.
            return (T) invokeField(className, fieldName);
        } catch (Exception e) {
            loge(e);
            return defaultValue;
        }
    }

    public static final void loge(Exception ex) {
    }
}
