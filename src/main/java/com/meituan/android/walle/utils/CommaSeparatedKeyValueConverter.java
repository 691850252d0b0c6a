/*
 * Turns a -e argument such as time=1,type=android into the map {time=1, type=android}.
 */
package com.meituan.android.walle.utils;

import com.beust.jcommander.IStringConverter;

import java.util.HashMap;
import java.util.Map;

public class CommaSeparatedKeyValueConverter implements IStringConverter<Map<String, String>> {

    @Override
    public Map<String, String> convert(String value) {
        Map<String, String> result = null;
        if (!Util.isTextEmpty(value)) {
            String[] pairs = value.split(",");
            result = new HashMap<>(pairs.length);
            for (String pair : pairs) {
                // A pair that does not split into exactly two parts on '=' (such as a=b=c or flag)
                // is dropped. Null or empty input returns null, not an empty map.
                String[] items = pair.split("=");
                if (items.length == 2) {
                    result.put(items[0], items[1]);
                }
            }
        }
        return result;
    }
}
