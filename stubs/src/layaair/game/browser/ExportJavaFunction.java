package layaair.game.browser;

import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * Stand-in for the game engine's JS-to-Java bridge (not served anywhere). call() is what the
 * engine does when the game's JS calls a static method of a Java class by name with one argument;
 * CallBackToJS hands a method's answer back to the waiting JS, here as a script
 * "callback <method>(<value>)" next to the ones ConchJNI.RunJS receives.
 */
public class ExportJavaFunction {

    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        ConchJNI.RunJS("callback " + method + "(" + value + ")");
    }

    /**
     * Calls the static method of that name, converting the argument text to its one parameter's
     * type (none, String, number, boolean or JSON array). Returns what the method returns.
     */
    public static Object call(String className, String methodName, String argument) throws Exception {
        for (Method method : Class.forName(className).getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 0) {
                return method.invoke(null);
            }
            if (types.length == 1) {
                return method.invoke(null, convert(types[0], argument));
            }
        }
        throw new NoSuchMethodException(className + "." + methodName);
    }

    private static Object convert(Class<?> type, String text) throws Exception {
        if (type == double.class) {
            return Double.parseDouble(text);
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == JSONArray.class) {
            return new JSONArray(text);
        }
        return text;
    }
}
