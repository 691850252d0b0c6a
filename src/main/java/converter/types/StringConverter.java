/*
 * Identity converter that returns the option text unchanged.
 */
package converter.types;

import com.beust.jcommander.IStringConverter;

public class StringConverter implements IStringConverter<String> {
    @Override
    public String convert(String value) {
        return value;
    }
}
