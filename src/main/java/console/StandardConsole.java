package console;

import com.beust.jcommander.ParameterException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class StandardConsole implements Console {
    private BufferedReader in;
    @Override
    public void printLine(String message) {
        System.out.println(message);
    }
    @Override
    public void print(String message) {
        System.out.print(message);
    }
    /**
     * Reads one line from standard input; display is ignored, so the input is always echoed.
     */
    @Override
    public char[] readInput(boolean display) {
        try {
            InputStreamReader converter = new InputStreamReader(System.in);
            // One reader for all prompts, so lines it buffered ahead stay for the next read.
            if (in == null) in = new BufferedReader(converter);
            String str = in.readLine();
            return str.toCharArray();
        } catch (IOException ioe) {
            // I/O failures are rethrown wrapped in ParameterException.
            throw new ParameterException(ioe);
        }
    }
}
