/*
 * Supplies JCommander with a converter class for each option type from one static table. Boxed and
 * primitive forms of numbers and booleans are both mapped, since int.class and Integer.class are
 * distinct keys. getConverter does an exact class lookup, so unlisted types, subclasses of listed
 * ones and null all get null back.
 */
package console;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.IStringConverterFactory;
import com.beust.jcommander.converters.IntegerConverter;

import converter.types.UriConverter;
import converter.types.DateConverter;
import converter.types.LongConverter;
import converter.types.PathConverter;
import converter.types.StringConverter;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Date;
import java.util.Map;

public class ConverterRegistry implements IStringConverterFactory {

    /**
     * Public, static and mutable, so an entry put here from anywhere changes what every instance
     * of this factory returns.
     */
    public static Map<Class, Class<? extends IStringConverter<?>>> converters = Maps.newHashMap();
    static {
        converters.put(String.class, StringConverter.class);
        converters.put(Integer.class, IntegerConverter.class);
        converters.put(int.class, IntegerConverter.class);
        converters.put(Long.class, LongConverter.class);
        converters.put(long.class, LongConverter.class);
        converters.put(Float.class, converter.types.FloatConverter.class);
        converters.put(float.class, converter.types.FloatConverter.class);
        converters.put(Double.class, com.beust.jcommander.converters.DoubleConverter.class);
        converters.put(double.class, com.beust.jcommander.converters.DoubleConverter.class);
        converters.put(Boolean.class, converter.types.BooleanConverter.class);
        converters.put(boolean.class, converter.types.BooleanConverter.class);
        converters.put(File.class, converter.types.FileConverter.class);
        converters.put(BigDecimal.class, converter.types.BigDecimalConverter.class);
        converters.put(Date.class, DateConverter.class);
        converters.put(Path.class, PathConverter.class);
        // URI uses the local UriConverter, whose failures name the option, while URL uses
        // JCommander's own converter.
        converters.put(URI.class, UriConverter.class);
        converters.put(URL.class, com.beust.jcommander.converters.URLConverter.class);
    }
    @Override
    public Class<? extends IStringConverter<?>> getConverter(Class type) {
        return converters.get(type);
    }
}
