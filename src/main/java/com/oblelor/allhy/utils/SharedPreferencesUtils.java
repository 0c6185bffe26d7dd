package com.oblelor.allhy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Stores strings and Serializable beans in one SharedPreferences file.
 * Beans are written with Java serialization as a Base64 string.
 */
public class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";
    private static final String FILE_NAME = "allhy";
    /**
     * Holds no state of its own; everything lives in the prefs file, so any instance behaves the
     * same.
     */
    private static final SharedPreferencesUtils INSTANCE = new SharedPreferencesUtils();

    public SharedPreferencesUtils() {
    }

    /**
     * Callers build a throwaway object and take the shared one from it.
     */
    public SharedPreferencesUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        // Application context, so no activity is held; falls back to the given context when that
        // is null.
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored string, or def when the key is absent or there is no context.
     */
    public String getString(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        return prefs(context).getString(key, def);
    }

    public void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // apply() updates memory at once and writes to disk later; a null value removes the key.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Saves a Serializable object; a null object removes the key.
     */
    public void putBean(Context context, String key, Object bean) {
        if (context == null) {
            return;
        }
        if (bean == null) {
            remove(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A bean that is not Serializable throws NotSerializableException, an IOException: it
            // is logged and the old stored value stays.
            out.writeObject(bean);
            out.close();
            // NO_WRAP keeps the Base64 on one line.
            String value = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            prefs(context).edit().putString(key, value).apply();
        } catch (IOException e) {
            Log.e(TAG, "putBean " + key, e);
        }
    }

    /**
     * Returns the object saved under key, or null when it is absent or cannot be read back.
     */
    public Object getBean(Context context, String key) {
        if (context == null) {
            return null;
        }
        String value = prefs(context).getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, caught below.
            byte[] data = Base64.decode(value, Base64.NO_WRAP);
            ObjectInputStream in = new AppObjectInputStream(new ByteArrayInputStream(data));
            // A class renamed since saving, or changed without a matching serialVersionUID, fails
            // here and gives null. Callers cast the result themselves.
            Object bean = in.readObject();
            in.close();
            return bean;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.e(TAG, "getBean " + key, e);
            return null;
        }
    }

    public void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Resolves classes with the app's own class loader.
     */
    private static class AppObjectInputStream extends ObjectInputStream {
        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                // initialize is false, so static initialisers do not run during the lookup.
                return Class.forName(desc.getName(), false, SharedPreferencesUtils.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
