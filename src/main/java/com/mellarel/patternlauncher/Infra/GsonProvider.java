/*
 * Holds one shared Gson, built when the class loads, that reads and writes only fields marked
 * @Expose.
 */
package com.mellarel.patternlauncher.Infra;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/*Singleton Gson provider*/
public class GsonProvider {

    private static GsonBuilder builder;
    private static Gson gson;

    static {
        builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        gson = builder.create();
    }

    public static Gson getGson() {
        return gson;
    }

}
