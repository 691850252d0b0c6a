/*
 * Accepts only true or false, in any letter case; "yes" or "1" raise ParameterException instead of
 * becoming false.
 */
package converter.types;

import com.beust.jcommander.ParameterException;

public class BooleanConverter extends AbstractConverter<Boolean> {
    @Override
    public Boolean convert(String value) {
        if ("false".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value))
            return Boolean.parseBoolean(value);
        throw new ParameterException(describeFailure(value, "a boolean"));
    }
}
