/*
 * Parses with Float.parseFloat, so "NaN" and surrounding spaces are accepted; other bad text
 * becomes a ParameterException.
 */
package converter.types;

import com.beust.jcommander.ParameterException;

public class FloatConverter extends AbstractConverter<Float> {
    @Override
    public Float convert(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException nfe) {
            throw new ParameterException(describeFailure(value, "a float"));
        }
    }
}
