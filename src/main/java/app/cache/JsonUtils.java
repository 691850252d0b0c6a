/*
 * A shared Gson maps JSON keys to fields through a naming strategy. A field annotated with
 * FieldAlias is read from the key its value gives, and any other field from a key equal to its own
 * name. Example: with @FieldAlias("user_id") on userId, {"user_id":5} sets userId to 5.
 */
package app.cache;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;

/**
 * 把 JSON 填进 bean：字段名取 @FieldAlias 的值，没有注解时用字段本身的名字
 */
public class JsonUtils {
  public static final Gson gson = new GsonBuilder()
      .setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
          FieldAlias alias = f.getAnnotation(FieldAlias.class);
          return alias != null ? alias.value() : f.getName();
        }
      })
      .create();

  /**
   * Null for null, empty or unparsable text; never throws.
   */
  public static <T> T fromJson(Class<T> clazz, String json) {
    try {
      return gson.fromJson(json, clazz);
    } catch (Exception e) {
      FileLog.error("HiHttp", e.getMessage());
      return null;
    }
  }
}
