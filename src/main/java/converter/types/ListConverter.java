/*
 * Contract for splitting one option value into a list of strings.
 */
package converter.types;

import java.util.List;

public interface ListConverter {

    List<String> convertList(String attrs);
}
