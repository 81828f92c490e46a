/*
 * Reads Android system properties by calling the static get overloads of
 * android.os.SystemProperties through the reflection cache, so the class and each overload are
 * resolved once and reused.
 */
package com.meizu.statsapp.v3.reflect;

import java.lang.reflect.Method;

/**
 * 通过反射读取SystemProperty的值
 * 
 */
public class SystemPropertyReader {

	/**
	 * 根据key去取value
	 * 
	 * @param prop
	 *            待取得的key值
	 * @return value值
	 * @throws IllegalArgumentException
	 */
	public static String getProperty(String prop)
			throws IllegalArgumentException {
		// The result stays empty when any lookup or call fails, except for
		// IllegalArgumentException, which is rethrown.
		String ret = "";

		try {
			Class<?> SystemPropertiesClazz = ReflectionCache.instance().loadClass(
					"android.os.SystemProperties");
            
            Class<?> args[] = new Class<?>[] { String.class };
            Method getMethod = ReflectionCache.instance().findMethod(SystemPropertiesClazz, "get", args);

            // The class object is passed as the target, but invoke ignores it because get is
            // static.
            ret = (String) getMethod.invoke(SystemPropertiesClazz, prop);
		} catch (IllegalArgumentException iAE) {
			throw iAE;
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * 根据key去取value
	 * 
	 * @param prop
	 *            待取得的key值
	 * @param defaultPro
	 *            默认的value值
	 * @return value值
	 * @throws IllegalArgumentException
	 */
	public static String getProperty(String prop, String defaultPro)
			throws IllegalArgumentException {
		// This value is returned unchanged when the reflective call fails, so callers get
		// defaultPro instead of an exception.
		String ret = defaultPro;

		try {
			Class<?> SystemPropertiesClazz = ReflectionCache.instance().loadClass(
					"android.os.SystemProperties");

            Class<?> args[] = new Class<?>[] { String.class, String.class };
            Method getMethod = ReflectionCache.instance().findMethod(SystemPropertiesClazz, "get", args);

            ret = (String) getMethod.invoke(SystemPropertiesClazz, prop, defaultPro);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
		} catch (Exception e) {

		}

		return ret;
	}
}
