package com.alsavo.ui.utils;

import com.alsavo.commons.config.DDModule;

/** The theme colour of a module: its action bar colour. */
public class DDThemeColorUtils {
    private static final int DEFAULT_COLOR = 0xff1565c0;

    /**
     * A null anywhere from module down to its navBar bg gives DEFAULT_COLOR.
     */
    public static int getThemeColor(DDModule module) {
        if (module == null || module.navBar == null || module.navBar.bg == null) {
            return DEFAULT_COLOR;
        }
        return module.navBar.bg.getNoAlphaColor();
    }
}
