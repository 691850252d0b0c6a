package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's native JS runtime (not served anywhere). The real engine runs each
 * script in the game's JavaScript; this one keeps the scripts in order, for the start program to
 * print and for tests to read.
 */
public class ConchJNI {

    private static final List<String> sent = new ArrayList<>();

    public static void RunJS(String script) {
        synchronized (sent) {
            sent.add(script);
        }
    }

    /**
     * Returns the scripts sent since the last call and forgets them.
     */
    public static List<String> takeScripts() {
        synchronized (sent) {
            List<String> scripts = new ArrayList<>(sent);
            sent.clear();
            return scripts;
        }
    }
}
