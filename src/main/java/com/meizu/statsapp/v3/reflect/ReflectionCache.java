/*
 * Memoizes class loading and method and field lookups in one process-wide map from class name to
 * ClassCache. Each find method first makes sure its class has an entry. It then returns a stored
 * Method or Field if one is present, and otherwise does the reflective lookup and stores the
 * result under its key.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ReflectionCache {
    
    /**
     * With this holder, the instance, and with it the map, is created when instance() first
     * touches this class.
     */
    private static class InstanceHolder {
        private final static ReflectionCache instance = new ReflectionCache();
    }
    
    private static HashMap<String, ClassCache> cache;
    private final String name = "ReflectionCache";
    
    private ReflectionCache() {
        cache = new HashMap<String, ClassCache>();
    }

    private void putClass(String name, ClassCache clazz) {
        cache.put(name, clazz);
    }
    
    public static ReflectionCache instance() {
        return InstanceHolder.instance;
    }
    
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, true);
    }
    
    /**
     * With isCached false the class is loaded again on every call and nothing is stored. A
     * ClassNotFoundException from Class.forName propagates and leaves no entry.
     */
    public Class<?> loadClass(String name, Boolean isCached) throws ClassNotFoundException {
        ClassCache classCache;
        
        if (isCached) {
            classCache = cache.get(name);
            if (classCache != null) {
                return classCache.clazz;
            }

            Class<?> clazz = Class.forName(name);

            putClass(name, new ClassCache(clazz, name));
            return clazz;
        } else {
            return Class.forName(name);
        }
    }
    
    public Method findMethod(Class<?> clazz, String name, Class<?>... args) throws NoSuchMethodException {
        // Registers the class by its name first. If loading by name fails, the stack trace is
        // printed and the null check below returns null instead of throwing.
        if (cache.get(clazz.getName()) == null) {
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        ClassCache classCache = cache.get(clazz.getName());
        if (classCache == null) {
            return null;
        }
        
        // The key is the name followed by each type's toString, so get(String) becomes "getclass
        // java.lang.String" and each overload gets its own entry.
        String key = name;
        for (Class<?> arg : args) {
            key += arg.toString();
        }
        
        Method ret = classCache.getMethod(key);
        if (ret != null) {
            return ret;
        }
        
        // getMethod sees public methods, inherited ones included. A NoSuchMethodException
        // propagates and nothing is cached.
        ret = clazz.getMethod(name, args);
        classCache.putMethod(key, ret);
        return ret;
    }
    
    public Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... args) throws NoSuchMethodException {
        if (cache.get(clazz.getName()) == null) {
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        ClassCache classCache = cache.get(clazz.getName());
        if (classCache == null) {
            return null;
        }
        
        String key = name;
        for (Class<?> arg : args) {
            key += arg.toString();
        }
        
        Method ret = classCache.getMethod(key);
        if (ret != null) {
            return ret;
        }
        
        // getDeclaredMethod sees methods of any access level, but only those declared on this
        // class itself, not inherited ones.
        ret = clazz.getDeclaredMethod(name, args);
        classCache.putMethod(key, ret);
        return ret;
    }
    
    public Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (cache.get(clazz.getName()) == null) {
            try {
                loadClass(clazz.getName(), true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ClassCache classCache = cache.get(clazz.getName());
        if (classCache == null) {
            return null;
        }

        Field ret = classCache.getField(name);
        if (ret != null) {
            return ret;
        }

        // Fields are keyed by name alone, and getDeclaredField finds only fields declared on this
        // class.
        ret = clazz.getDeclaredField(name);
        classCache.putField(name, ret);
        return ret;
    }
}
