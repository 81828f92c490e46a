/*
 * Holds one loaded class with two lazily filled lookup tables, one for methods and one for fields,
 * keyed by name strings, so that repeated reflective lookups can be answered from memory.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ClassCache {
    
    public final Class<?> clazz;
    /**
     * Keys are strings built by the caller; ReflectionCache appends each parameter type's toString
     * to the method name.
     */
    public final HashMap<String, Method> methods;
    public final HashMap<String, Field> fields;
    
    public ClassCache(final Class<?> clazz, final String name) {
        this.methods = new HashMap<String, Method>();
        this.fields  = new HashMap<String, Field>();
        this.clazz = clazz;
    }
    
    public void putMethod(final String name, final Method method) {
        methods.put(name, method);
    }
    
    public Method getMethod(final String name) {
        return methods.get(name);
    }
    
    public void putField(final String name, final Field field) {
        fields.put(name, field);
    }
    
    public Field getField(final String name) {
        return fields.get(name);
    }
}
