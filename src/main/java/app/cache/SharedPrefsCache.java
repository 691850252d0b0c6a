/*
 * Keeps Java-serialized objects in one private SharedPreferences file, each stored as a Base64
 * string under a key the caller chooses. getInstance creates a single shared instance, and the
 * constructor opens the file. putObject serializes a value and writes it through commitEditor, and
 * getObject reads the string back and deserializes it. Failures on either side are logged and
 * swallowed, never thrown.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 基于 SharedPreferences 的对象缓存（序列化后以 Base64 保存）
 */
public class SharedPrefsCache {

    public static SharedPrefsCache instance;

    /**
     * 获取实例对象
     */
    public static synchronized SharedPrefsCache getInstance(Context context) {
        // Only the first caller's context chooses the file; later calls get the same instance
        // whatever context they pass.
        if (instance == null) {
            instance = new SharedPrefsCache(context);
        }
        return instance;
    }


    /**
     * This field is static, so each construction, including direct use of the public constructor,
     * reassigns the file that every instance reads and writes.
     */
    public static SharedPreferences prefs;

    public SharedPrefsCache(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "hi_http_game_cache", Context.MODE_PRIVATE);
    }

    public void commitEditor(final SharedPreferences.Editor editor) {
        if (Build.VERSION.SDK_INT >= 9) {
            // apply updates memory at once and writes to disk in the background; commit, used
            // below API 9, writes synchronously.
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void putObject(final String key, Object object) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The object graph must be Serializable; otherwise writeObject throws, the error is
            // logged and the key keeps its previous value.
            oos.writeObject(object);
            editor.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            commitEditor(editor);
        } catch (Exception e) {
            Log.e("test", "saveObject error", e);
        }
    }

    public Object getObject(String key) {
        Object obj = null;
        try {
            String encoded = prefs.getString(key, null);
            // A missing or empty entry yields null, and so does any decode or deserialize failure
            // caught below; callers must cast the result.
            if (!TextUtils.isEmpty(encoded)) {
                byte[] base64Bytes = Base64.decode(encoded, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (Exception e) {
            Log.e("test", "readObject error", e);
        }
        return obj;
    }

}
