package com.alsavo.commons.config;

/** The app config, loaded by the application when it starts. */
public class DDConfig {
    /**
     * Null until the application has loaded the config; read it only after.
     */
    public static DDAppConfig appConfig;
}
