/*
 * Value validator for any type that accepts every value without checks.
 */
package handlers;

import com.beust.jcommander.ParameterException;
import com.beust.jcommander.IValueValidator;

public class NoOpValueHandler<T> implements IValueValidator<T> {
    @Override
    public void validate(String option, T value) throws ParameterException {}
}
