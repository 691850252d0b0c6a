/*
 * Wraps an insertion-ordered map of string pairs that drops null keys or values, so HttpRequest
 * later sets the entries as request headers in the order they were first added.
 */
package app.cache;

import java.util.LinkedHashMap;

public class HeaderMap {
  public LinkedHashMap<String, String> params;

  public HeaderMap() {
    initParams();
  }

  /**
   * A repeated key replaces its value but keeps its first position, as LinkedHashMap does.
   */
  public void put(String key, String value) {
    if (key != null && value != null) {
      params.put(key, value);
    }
  }

  public final void initParams() {
    params = new LinkedHashMap<String, String>();
  }

  public void putAll(HeaderMap paramMap){
    if(paramMap != null && paramMap.params != null && !paramMap.params.isEmpty()){
      params.putAll(paramMap.params);
    }
  }

  public int size() {
    return params != null?params.size():0;
  }
}
