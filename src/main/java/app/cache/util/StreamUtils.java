/*
 * Reads a whole InputStream or Reader into a String by copying through a char buffer into a
 * StringWriter. readString and readStringWithCharset wrap the stream in an InputStreamReader and
 * pass it to readReader, which calls copy.
 */
package app.cache.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 流操作类
 */
public class StreamUtils {

    /**
     * 读取输入流到写入流
     *
     * @param input      输入流
     * @param output     输出流
     * @param sizeBuffer 缓冲区大小，-1 时使用 4096
     * @throws IOException 读写失败
     */
    public static void copy(final Reader input, final Writer output, final int sizeBuffer) throws IOException {
        // A size of -1 selects a 4096-char buffer; any other value is used as given.
        char[] buffer = new char[sizeBuffer == -1 ? 1024 * 4 : sizeBuffer];
        int n;
        // read returns -1 only at end of stream, so all remaining input is copied.
        while ((n = input.read(buffer)) >= 0) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * 读取字符
     */
    public static String readString(final InputStream input) throws IOException {
        return readStringWithCharset(input, null, -1);
    }

    /**
     * 从输入流读取字符串
     */
    public static String readStringWithCharset(final InputStream input, final String encoding, int sizeBuffer) throws IOException {
        // A null encoding falls back to the platform default charset.
        final Reader reader = encoding == null
                ? new InputStreamReader(input) : new InputStreamReader(input, encoding);
        return readReader(reader, sizeBuffer);
    }

    /**
     * 读取流为字符串StringWriter
     */
    public static String readReader(final Reader reader, int sizeBuffer) throws IOException {
        final Writer writer = new StringWriter();
        copy(reader, writer, sizeBuffer);
        return writer.toString();
    }
}
