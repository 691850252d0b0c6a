package handlers;

import app.cli.converter.ConverterException;
import app.cli.converter.ErrorHandler;

/**
 * Discards every error: the message and argument are ignored and nothing is thrown.
 */
public class NoOpErrorHandler implements ErrorHandler {
    @Override
    public void handle(String message, String argument) throws ConverterException {
    }
}
