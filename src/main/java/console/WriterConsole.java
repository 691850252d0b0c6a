/*
 * Adapts an object whose runtime class declares writer, readLine and readPassword methods into a
 * Console, calling those methods by reflection.
 */
package console;

import com.beust.jcommander.ParameterException;

import java.io.PrintWriter;

public class WriterConsole implements Console {
    public Object target;
    public PrintWriter writer;
    public WriterConsole(Object consoleObject) throws Exception {
        this.target = consoleObject;
        // Construction throws if writer is missing or does not return a PrintWriter.
        // getDeclaredMethod does not find inherited methods.
        writer = (PrintWriter) consoleObject.getClass().getDeclaredMethod("writer").invoke(consoleObject);
    }
    @Override
    public void printLine(String message) {
        writer.println(message);
    }
    @Override
    public void print(String message) {
        writer.print(message);
    }
    @Override
    public char[] readInput(boolean display) {
        try {
            // Flushes first so a prompt written with print appears before the read blocks.
            writer.flush();
            if(display) {
                String plain = (String) target.getClass().getDeclaredMethod("readLine").invoke(target);
                return plain.toCharArray();
            }
            return (char[]) target.getClass().getDeclaredMethod("readPassword").invoke(target);
        } catch (Exception e) {
            throw new ParameterException(e);
        }
    }
}
