package converter.types;

import app.cli.converter.Converter;

import java.io.File;

public class FileConverter implements Converter<File> {
    @Override
    public File convert(String value) {
        // This only wraps the name; the file does not need to exist.
        return new File(value);
    }

}
