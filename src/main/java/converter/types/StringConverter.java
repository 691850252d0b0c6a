package converter.types;

import app.cli.converter.Converter;

public class StringConverter implements Converter<String> {
    @Override
    public String convert(String value) {
        // Identity conversion: the input is returned unchanged, including null.
        return value;
    }
}
