/*
 * Factories for new, empty, mutable lists, with the element type inferred at the call site.
 */
package console;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Lists {

    public static <K> List<K> newArrayList() {
        return new ArrayList<K>();
    }

    public static <K> LinkedList<K> newLinkedList() { return new LinkedList<K>(); }

}
