package converter.types;

import app.cli.converter.Converter;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathConverter implements Converter<Path> {
    @Override
    public Path convert(String value) {
        // Existence is not checked, and a malformed path raises InvalidPathException rather than
        // ConverterException.
        return Paths.get(value);
    }

}
