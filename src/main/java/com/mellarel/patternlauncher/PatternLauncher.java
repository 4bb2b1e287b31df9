/*
 * Application subclass that starts ACRA crash reporting when the app process is created, so
 * crashes are sent as JSON by HTTP PUT with basic authentication, as set in the annotation.
 */
package com.mellarel.patternlauncher;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formUri = "https://crashreports.example/acra-patternlauncher/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formUriBasicAuthLogin = "REPORT_LOGIN_PLACEHOLDER",
        formUriBasicAuthPassword = "REPORT_PASSWORD_PLACEHOLDER"
)
public class PatternLauncher extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
