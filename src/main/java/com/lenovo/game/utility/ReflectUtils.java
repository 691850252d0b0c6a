/*
 * Finds and calls methods by name through reflection, catching any Exception so callers get false
 * or null instead. Both invoke helpers run the name-only check before resolving the exact public
 * signature.
 */
package com.lenovo.game.utility;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 判断类中是否有该方法
     * 
     * @param cls
     * @param funcName
     * @return
     */
    public static boolean hasMethod(Class<?> cls, String funcName) {
        boolean hasMethod = false;
        try {
            // Only methods declared directly on cls are scanned, matched by name alone; a null cls
            // ends in the catch and yields false.
            Method mds[] = cls.getDeclaredMethods();
            for (Method m : mds) {
                if (funcName.equals(m.getName())) {
                    hasMethod = true;
                    break;
                }
            }
        } catch (Exception exception) {

        }
        return hasMethod;
    }

    /**
     * 调用该类的方法
     * 
     * @param target
     * @param method
     * @param parameterTypes 如果为null 就是无参数
     * @param args 如果为null 就是无参数
     * @return
     */
    public static Object invoke(Object target, String method, Class<?>[] parameterTypes, Object... args) {
        Object result = null;
        try {
            // The call runs only when the runtime class declares the name and getMethod finds a
            // public method with these types; a null parameterTypes counts as none.
            if (hasMethod(target.getClass(), method)) {
                Method aMethod = target.getClass().getMethod(method, parameterTypes);
                result = aMethod.invoke(target, args);
            }
        } catch (Exception exception) {
        }
        return result;
    }

    public static Object invokeClass(String className, String method, Class<?>[] parameterTypes, Object... args) {
        Object result = null;
        try {
            // The Class object is passed as the receiver, which reflection ignores for static
            // methods; an instance method fails in invoke and null is returned.
            Class target = Class.forName(className);
            if (hasMethod(target, method)) {
                Method aMethod = target.getMethod(method, parameterTypes);
                result = aMethod.invoke(target, args);
            }
        } catch (Exception exception) {
        }
        return result;
    }

}
