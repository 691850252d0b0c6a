/*
 * Splits on every comma: "a,,b" gives three items, trailing empty items are dropped, and the list
 * is fixed-size.
 */
package converter.types;

import java.util.Arrays;
import java.util.List;

public class DefaultListConverter  implements ListConverter {
    @Override
    public List<String> convertList(String value) {
        return Arrays.asList(value.split(","));
    }
}
