/*
 * Text console contract; each implementation decides how readInput's display flag is honored.
 */
package console;

public interface Console {
    void printLine(String message);
    char[] readInput(boolean display);
    void print(String message);
}
