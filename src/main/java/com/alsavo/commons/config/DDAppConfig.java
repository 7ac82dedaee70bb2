package com.alsavo.commons.config;

import java.io.Serializable;
import java.util.List;

/**
 * The app config (assets/app_config.json).
 */
public class DDAppConfig implements Serializable {
    public AppInfo appInfo;
    public Api api;
    public Extras extras;
    /** The id of the list module that shows the comments of a content. */
    public String commentModule;
    /** The id of the module the app starts on. */
    public String home;
    public List<DDModule> modules;

    /**
     * Linear search by exact id; null when no module matches. modules must not be null, and a
     * module with a null id throws.
     */
    public DDModule getModule(String id) {
        for (DDModule module : modules) {
            if (module.id.equals(id)) {
                return module;
            }
        }
        return null;
    }

    public static class AppInfo implements Serializable {
        public String guid;
    }

    public static class Api implements Serializable {
        /** The content server's address, ending with "/". */
        public String clientApiV3;
    }

    public static class Extras implements Serializable {
        public boolean hashFavorites;
        /** The video-address service's RSA public key (X.509, Base64), which decrypts its parts. */
        public String rsaPublicKey;

        public boolean isHashFavorites() {
            return hashFavorites;
        }
    }
}
