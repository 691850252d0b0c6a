/*
 * Base class for converters that build failure messages naming the option.
 */
package converter.types;

import com.beust.jcommander.IStringConverter;

public abstract class AbstractConverter<T> implements IStringConverter<T> {
    public String name;
    public String getName() {
        return name;
    }
    /**
     * Example: name "port", value "abc" and target "a long" give "port": couldn't convert "abc" to
     * a long. An unset name prints as null.
     */
    public String describeFailure(String value, String targetType) {
        return "\"" + getName() + "\": couldn't convert \"" + value + "\" to " + targetType;
    }
}
