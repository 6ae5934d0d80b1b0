/*
 * Lazily creates one shared AppConfig on the first getInstance call and returns that same instance
 * on later calls.
 */
package com.lanritor.module.config;

public class AppConfig {
    private static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
