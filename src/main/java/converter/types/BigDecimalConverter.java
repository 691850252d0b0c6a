/*
 * Converts text to BigDecimal and turns malformed numbers such as "1,5" into a ParameterException
 * naming the option.
 */
package converter.types;

import com.beust.jcommander.ParameterException;

import java.math.BigDecimal;

public class BigDecimalConverter extends AbstractConverter<BigDecimal> {

    @Override
    public BigDecimal convert(String value) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException nfe) {
            throw new ParameterException(describeFailure(value, "a BigDecimal"));
        }
    }
}
