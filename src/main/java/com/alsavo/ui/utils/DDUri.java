package com.alsavo.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.container.DDComponentLoader;
import com.alsavo.ui.container.DDContainerBase;
import com.alsavo.ui.tuji.DDPhotosFragment;
import com.alsavo.utils.DDJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's URIs: alsavo://module/{id} is a module of the app config, shown by the container its
 * type names (query values go with its component's requests); alsavo://content/{id} is the detail
 * of a content (its album); alsavo://component/{id} is a component of the server, loaded for a
 * caller (a button's menu) by open(Context, Uri, HashMap, UriCallBack); alsavo://none opens
 * nothing; http and https addresses open in the browser.
 */
public class DDUri {
    public static final String SCHEME = "alsavo";

    /** The answer to a component URI: the DDComponentBean, cached first, or the failure's NetCode. */
    public interface UriCallBack {
        void onSuccess(Object obj);

        void onFail(Object obj);

        void onCache(Object obj);
    }

    /**
     * Only the exact string matches. A trailing slash or a query makes it a different URI.
     */
    public static boolean isAlsavoNone(String uri) {
        return (SCHEME + "://none").equals(uri);
    }

    /** Opens uri in a new window of the app, or in the browser. */
    public static void open(Context context, String uri) {
        if (uri == null || isAlsavoNone(uri)) {
            return;
        }
        Intent intent;
        if (uri.startsWith(SCHEME + "://")) {
            intent = new Intent(context, DDWindowActivity.class).putExtra("uri", uri);
        } else {
            // Any URI that is not an app URI goes to ACTION_VIEW. If no app can handle it,
            // startActivity throws ActivityNotFoundException.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        // Android refuses to start an activity from a non-Activity context without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Loads the component of a component URI and hands it to cb; any other URI opens as
     * open(Context, String) does, and cb hears nothing. extra (e.g. the caller's module_id) is
     * not sent.
     */
    public static void open(Context context, Uri uri, HashMap<String, Object> extra, final UriCallBack cb) {
        // uri must not be null. Scheme and host are compared exactly as written.
        if (!SCHEME.equals(uri.getScheme()) || !"component".equals(uri.getHost())) {
            open(context, uri.toString());
            return;
        }
        // The last path segment is the component id. cb must not be null, and may hear onCache
        // before onSuccess.
        DDComponentLoader.loadComponentData(uri.getLastPathSegment(), null, new ObjectRCB<DDComponentBean>() {
            @Override
            public void onCache(DDComponentBean bean) {
                cb.onCache(bean);
            }

            @Override
            public void onSuccess(DDComponentBean bean) {
                cb.onSuccess(bean);
            }

            @Override
            public void onError(NetCode code) {
                cb.onFail(code);
            }
        });
    }

    /**
     * Opens uri after putting the content's values into it: each {key} becomes the URI-encoded
     * value of key in contentValueMap.
     */
    public static void open(Context context, String uri, Map<String, String> contentValueMap) {
        if (uri != null && contentValueMap != null) {
            for (Map.Entry<String, String> value : contentValueMap.entrySet()) {
                // Each entry replaces every occurrence of its placeholder, and placeholders
                // without an entry stay as written. With word "a b", "?q={word}" becomes
                // "?q=a%20b".
                uri = uri.replace("{" + value.getKey() + "}", value.getValue() == null ? "" : Uri.encode(value.getValue()));
            }
        }
        open(context, uri);
    }

    /**
     * The screen of an app URI, or null for a URI that names none; embedded is set for a screen
     * shown inside another container.
     */
    public static Fragment getFragmentByUri(Uri uri, boolean embedded) {
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return null;
        }
        Bundle args = new Bundle();
        Fragment fragment = null;
        if ("content".equals(uri.getHost())) {
            fragment = new DDPhotosFragment();
            args.putString("contentId", uri.getLastPathSegment());
        } else if ("module".equals(uri.getHost())) {
            DDModule module = DDConfig.appConfig.getModule(uri.getLastPathSegment());
            // An unknown module id, or a type with no container, gives null.
            fragment = module == null ? null : DDContainerBase.newContainer(module.type, module.typeVersion);
            if (fragment != null) {
                DDComponentConfig component = module.component;
                // The Gson round trip copies the component, so query values never touch the
                // config's shared one. Without a query, the config's component goes out as it is.
                if (component != null && !uri.getQueryParameterNames().isEmpty()) {
                    component = DDJsonUtils.GSON.fromJson(DDJsonUtils.GSON.toJson(component), DDComponentConfig.class);
                    component.params = new HashMap<String, String>();
                    for (String name : uri.getQueryParameterNames()) {
                        // For a repeated name, only its first value is kept.
                        component.params.put(name, uri.getQueryParameter(name));
                    }
                }
                args.putSerializable("module", module);
                args.putSerializable("listConfig", module.listConfig);
                args.putSerializable("component", component);
                // An embedded screen has no action bar of its own and counts as no protocol open.
                args.putBoolean("isByModuleProtocolOpen", !embedded);
                args.putBoolean("isNotHaveActionbar", embedded);
            }
        }
        if (fragment != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }
}
