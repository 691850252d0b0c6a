/*
 * Parses decimal text only; "0x10" or values beyond the long range fail with a ParameterException
 * naming the option.
 */
package converter.types;

import com.beust.jcommander.ParameterException;

public class LongConverter extends AbstractConverter<Long> {
    @Override
    public Long convert(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            throw new ParameterException(describeFailure(value, "a long"));
        }
    }
}
