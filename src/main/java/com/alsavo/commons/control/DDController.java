package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alsavo.app.detail.v2.DDPhotosFragment2;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.tuji.DDPhotosFragment;

import java.util.HashMap;

/** Opens the app's windows. */
public class DDController {

    /** The photo detail of a component's content, with the extra that names the content. */
    public static void switchWidow(Context context, DDComponentBean component, DDModule module, HashMap<String, Object> extra) {
        // component and module don't choose the screen; only extra reaches it.
        open(context, DDPhotosFragment2.class, extra);
    }

    /** The photo album, with the extra that gives its pictures. */
    public static void switchWindow(Context context, HashMap<String, Object> extra) {
        open(context, DDPhotosFragment.class, extra);
    }

    private static void open(Context context, Class<? extends Fragment> screen, HashMap<String, Object> extra) {
        // The extra travels as a Serializable HashMap, so every value in it must be Serializable
        // too.
        Intent intent = new Intent(context, DDWindowActivity.class)
                .putExtra("fragment", screen.getName()).putExtra("extra", extra);
        // startActivity from a context that isn't an activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
