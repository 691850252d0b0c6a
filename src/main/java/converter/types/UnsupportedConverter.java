package converter.types;

import app.cli.converter.Converter;

public class UnsupportedConverter implements Converter {
    @Override
    public Object convert(String value) {
        // This always throws, so the null return below is never reached.
        convertUnsupported(value);
        return null;
    }

    public String convertUnsupported(String value) {
        throw new UnsupportedOperationException();
    }
}
