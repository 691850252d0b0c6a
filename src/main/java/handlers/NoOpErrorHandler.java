/*
 * Parameter validator that accepts every value: validate does nothing and never throws.
 */
package handlers;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.IParameterValidator;

public class NoOpErrorHandler implements IParameterValidator {
    @Override
    public void validate(String message, String argument) throws ParameterException {
    }
}
