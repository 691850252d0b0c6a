/*
 * Checks JsonUtils.fromJson, which fills the public fields of a new instance from a JSON string,
 * reading each field under its FieldAlias key where one is given. Numbers and strings convert both
 * ways, arrays fill lists of nested beans and unknown keys are skipped. Non-JSON or null input
 * gives null.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
  public static class Result {
    /**
     * With "resultCode":"7" and "code":1 both present, code gets 7, so the alias key is read and
     * the field's own name is not.
     */
    @FieldAlias("resultCode") public int code;
    public String message;
    @FieldAlias("data") public List<Item> items;

    public static class Item {
      @FieldAlias("adId") public String id;
    }
  }

  @Test
  public void fillsFieldsByAliasOrName() {
    Result r = JsonUtils.fromJson(Result.class,
        "{\"resultCode\":\"7\",\"code\":1,\"message\":\"ok\",\"data\":[{\"adId\":\"a1\"},{\"adId\":2}],\"extra\":{}}");
    assertEquals(7, r.code);
    assertEquals("ok", r.message);
    assertEquals(2, r.items.size());
    assertEquals("2", r.items.get(1).id);

    assertNull(JsonUtils.fromJson(Result.class, "8f00a1"));
    assertNull(JsonUtils.fromJson(Result.class, null));
  }
}
