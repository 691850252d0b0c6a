package handlers;

import app.cli.converter.ConverterException;
import app.cli.converter.ValueHandler;

/**
 * Accepts every option value and does nothing with it.
 */
public class NoOpValueHandler<T> implements ValueHandler<T> {
    @Override
    public void handle(String option, T value) throws ConverterException {}
}
