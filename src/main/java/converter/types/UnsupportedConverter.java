/*
 * Every conversion fails: convert calls convertUnsupported, which always throws
 * UnsupportedOperationException, so the null return is never reached.
 */
package converter.types;

import com.beust.jcommander.IStringConverter;

public class UnsupportedConverter implements IStringConverter {
    @Override
    public Object convert(String value) {
        convertUnsupported(value);
        return null;
    }

    public String convertUnsupported(String value) {
        throw new UnsupportedOperationException();
    }
}
