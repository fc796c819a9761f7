package com.fenlerix.dikdik.tool;

import com.google.gson.Gson;

public class GsonUtil {

    /**
     * Reads a JSON text into the given type; an empty text gives null.
     */
    public static <T> T parseJsonWithGson(String jsonData, Class<T> type) {
        return new Gson().fromJson(jsonData, type);
    }
}
