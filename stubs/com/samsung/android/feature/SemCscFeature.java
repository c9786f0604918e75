/*
 * Stand-in for the phone's CSC feature store, which only a phone's firmware has. Values come from
 * a plain name=value file named by the system property "csc.feature.file"; with none set, every
 * feature is unset.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SemCscFeature {
    private static final String TAG = "SemCscFeature";

    private final Properties mFeatures = new Properties();

    private SemCscFeature() {
        String file = SystemProperties.get("csc.feature.file", "");
        if (file.isEmpty()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            mFeatures.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file + ": " + e);
        }
    }

    public static SemCscFeature getInstance() {
        return new SemCscFeature();
    }

    public String getString(String name) {
        return mFeatures.getProperty(name, "").trim();
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }
}
