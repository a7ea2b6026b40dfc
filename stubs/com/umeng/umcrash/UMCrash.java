// Stand-in for the Umeng APM SDK's crash reporting (served, but it needs the Umeng common SDK,
// whose bytecode fails the JVM's verifier: see UMConfigure). It keeps the config it is given.
package com.umeng.umcrash;

import android.os.Bundle;

public class UMCrash {
    private static Bundle config;

    public static void initConfig(Bundle bundle) {
        config = bundle;
    }
}
