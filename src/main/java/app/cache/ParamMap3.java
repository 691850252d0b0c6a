/*
 * Wraps an insertion-ordered string map in which put drops null keys and values, and putAll copies
 * another instance's entries.
 */
package app.cache;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 定制的Map参数
 * 
 */
public class ParamMap3 implements Serializable {
  public LinkedHashMap<String, String> params;

  public ParamMap3() {
    this.initMap();
  }

  public void put(String key, String value) {
    if (key == null || value == null) {
      return;
    }
    // Putting an existing key replaces its value but keeps its original position in the order.
    params.put(key, value);
  }

  public final void initMap() {
    params = new LinkedHashMap<String, String>();
  }

  public void putAll(ParamMap3 p) {
    if (p != null && p.params != null && !p.params.isEmpty()) {
      params.putAll(p.params);
    }
  }

  public String get(String key) {
    return params.get(key);
  }

  public int size() {
    // The null check keeps size at zero even if params was set to null.
    return params != null ? params.size() : 0;
  }
}
