/*
 * Plain data holder for an installed app: its display name and its qualified name, both marked for
 * Gson with @Expose.
 */
package com.mellarel.patternlauncher;

import com.google.gson.annotations.Expose;

import java.util.Comparator;

public class AppInfo {

    @Expose
    public String appName;
    @Expose
    public String appQualifiedName;

    /**
     * Orders apps by display name ignoring case, by comparing the upper-cased names.
     */
    public static Comparator<AppInfo> NAME_COMPARATOR = new Comparator<AppInfo>(){@Override public int compare(AppInfo s1, AppInfo s2) {return s1.appName.toUpperCase().compareTo(s2.appName.toUpperCase());}};

    @Override
    public String toString() {
        return "Application{" +
                "appName='" + appName + '\'' +
                ", appQualifiedName='" + appQualifiedName + '\'' +
                '}';
    }
}
