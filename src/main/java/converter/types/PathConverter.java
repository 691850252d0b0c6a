package converter.types;

import com.beust.jcommander.IStringConverter;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathConverter implements IStringConverter<Path> {
    @Override
    public Path convert(String value) {
        // Existence is not checked, and a malformed path raises InvalidPathException rather than
        // ParameterException.
        return Paths.get(value);
    }

}
