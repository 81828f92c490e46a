package sdk.meizu.traffic.util.reflect;

import java.lang.reflect.Method;

/**
 * Calls hidden methods by name: on an object (wrap) or statically on a class (forClass).
 */
public class ReflectWrapper {
    private final Class<?> clazz;
    private final Object object;

    private ReflectWrapper(Class<?> clazz, Object object) {
        this.clazz = clazz;
        this.object = object;
    }

    public static ReflectWrapper wrap(Object object) {
        return new ReflectWrapper(object != null ? object.getClass() : null, object);
    }

    public static ReflectWrapper forClass(String className) throws ClassNotFoundException {
        return new ReflectWrapper(Class.forName(className), null);
    }

    /**
     * Invokes the method, searching the class and its superclasses; wraps what it returns.
     */
    public ReflectWrapper invoke(String name, Class<?>[] parameterTypes, Object... args) throws Exception {
        NoSuchMethodException missing = null;
        // getDeclaredMethod sees only methods declared on that exact class, so the search walks up
        // through the superclasses by hand to reach inherited and private ones.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                // For a wrapper from forClass the target object is null, so only static methods
                // can be called. A void or null result gives a wrapper with no class, and invoking
                // on that throws NoSuchMethodException.
                return wrap(method.invoke(object, args));
            } catch (NoSuchMethodException e) {
                missing = e;
            }
        }
        // Rethrows the failure from the last class tried. A bare exception is built only when no
        // class was searched at all, as with wrap(null).
        throw missing != null ? missing : new NoSuchMethodException(name);
    }

    public Object get() {
        return object;
    }
}
