/*
 * Stores and reads single values in the private SharedPreferences file named "save", opened again
 * on each call through the Context given to the constructor. Each save method commits
 * synchronously. Each load method returns a default when the key is missing, and also when reading
 * throws, because the exception is swallowed.
 */
package com.my888.galaxy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Obj_Save {
    Context context ;

    public Obj_Save(Context context) {
        this.context = context;
    }

    public void saveInt(String key,int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes to disk before it returns, so a load right after this sees the value.
        editor.commit();
    }

    public int loadInt(String key) {
        // 0 is returned both for a missing key and for a read failure, so callers cannot tell
        // either case apart from a stored 0.
        int num = 0;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            // getInt throws ClassCastException if the key holds another type, and the catch turns
            // that into 0.
            num = sharedPreferences.getInt(key, 0);
        } catch (Exception e) {}

        return num;
    }

    public void saveLong(String key, long num) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, num);
        editor.commit();
    }

    public long loadLong(String key) {
        long num = 0;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            num = sharedPreferences.getLong(key, 0);
        } catch (Exception e) {}

        return num;
    }

    public void saveFloat(String key, float num) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, num);
        editor.commit();
    }

    public float loadFloat(String key) {
        float num = 0;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            num = sharedPreferences.getFloat(key, 0);
        } catch (Exception e) {}

        return num;
    }

    public void saveString(String key,String word) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putString(key, word);
        editor.commit();
    }

    public String loadString(String key) {
        // "Loading Fail" is returned only if reading throws; a missing key gives "" from
        // getString.
        String string = "Loading Fail";

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            string = sharedPreferences.getString(key, "");
        } catch (Exception e) {}

        return string;
    }

    /**
     * putBoolean unboxes booleanThing, so a null argument throws NullPointerException.
     */
    public void saveBoolean(String key,Boolean booleanThing) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor     = sharedPreferences.edit();
        editor.putBoolean(key, booleanThing);
        editor.commit();
    }

    public Boolean loadBoolean(String key) {
        Boolean booleanThing = false;

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("save", Context.MODE_PRIVATE);
            // A missing key, a value of another type and a read failure all give false.
            booleanThing = sharedPreferences.getBoolean(key, false);
        } catch (Exception e) {}

        return booleanThing;
    }
}
