package com.alsavo.ui.container;

import android.os.Handler;
import android.os.Looper;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDComponentBean;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.context.DDApplication;
import com.alsavo.http.DDHttp;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;
import com.android.volley.DownloadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks the content server (the app config's address) for contents and components. The last
 * answer to each request is kept: it is handed to onCache on the main thread after the call
 * returns, before the server answers again.
 */
public class DDComponentLoader {
    /**
     * Bound to the main looper, so onCache runs on the main thread whatever thread calls load, and
     * always after load has returned.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadContentData(String id, ObjectRCB<DDContentBean> cb) {
        // A content request always reads its cache first.
        load(apiUrl("content/" + id), DDContentBean.class, true, cb);
    }

    /** The component id (a filter node or menu, a list's menu), with config the component it serves. */
    public static void loadComponentData(String id, DDComponentConfig config, ObjectRCB<DDComponentBean> cb) {
        // Always reads the cache first. The url is built from id alone.
        load(apiUrl("component/" + id), DDComponentBean.class, true, cb);
    }

    /**
     * A page of the list config with the request values params; filterBean is the list's filter
     * menu, which the server's first page already holds as a row. Only a first page is shown
     * from the cache.
     */
    public static void loadComponentData(Map<String, String> params, DDComponentConfig config, int page,
                                         DDComponentBean filterBean, ObjectRCB<DDComponentBean> cb) {
        // page comes first and params follow in key order, so the same values always give the same
        // url and the same cache file. For example, {b=2, a=1} on page 1 gives "?page=1&a=1&b=2".
        StringBuilder url = new StringBuilder(apiUrl("component/" + config.id)).append("?page=").append(page);
        try {
            // TreeMap sorts by key, so params must not hold a null key.
            for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
                // A null value is sent as the text "null".
                url.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        // Only the first page reads the cache, but every page's answer is still written to its own
        // cache file.
        load(url.toString(), DDComponentBean.class, page == 1, cb);
    }

    public static void loadComponentData(Map<String, String> params, DDComponentConfig config, int page,
                                         ObjectRCB<DDComponentBean> cb) {
        loadComponentData(params, config, page, null, cb);
    }

    private static String apiUrl(String path) {
        return DDConfig.appConfig.api.clientApiV3 + DDConfig.appConfig.appInfo.guid + "/" + path;
    }

    /** Asks for url; with useCache, the last answer to url goes to onCache first. */
    private static <T> void load(String url, final Type type, boolean useCache, final ObjectRCB<T> cb) {
        // One file per distinct url, named by its md5. The download below writes into this same
        // file, so the next call with this url reads this answer.
        File cache = new File(DDStorageUtils.getCacheDirectoryPath(DDApplication.getApp()) + "answers", DDUtil.md5(url));
        // The cache is read on the calling thread, before any request is made.
        final T cached = useCache ? DDComponentLoader.<T>read(cache, type) : null;
        if (cached != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCache(cached);
                }
            });
        }
        // The answer is downloaded straight into the cache file.
        DDHttp.download(url, "", cache, new DownloadCallBack<File>() {
            @Override
            public void progress(int percent) {
            }

            @Override
            public void onError(com.alsavo.http.NetCode code) {
                // Only the message is carried over to the v2 NetCode.
                cb.onError(new NetCode(code.msg));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void getData(File data) {
                T answer = read(data, type);
                // A body that does not parse as type is reported as an error, never as a success
                // with null.
                if (answer == null) {
                    cb.onError(new NetCode("数据错误"));
                } else {
                    cb.onSuccess(answer);
                }
            }
        });
    }

    /** The JSON in file read as type, or null when there is none or it does not read. */
    private static <T> T read(File file, Type type) {
        // A missing file, or a directory of that name, counts as no cache.
        if (!file.isFile()) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                // An empty file parses to null.
                return DDJsonUtils.GSON.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any read or parse failure, including JSON of the wrong shape, gives null.
            return null;
        }
    }
}
