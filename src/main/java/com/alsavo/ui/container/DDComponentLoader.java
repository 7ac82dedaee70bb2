package com.alsavo.ui.container;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDContentBean;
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
import java.lang.reflect.Type;

/**
 * Asks the content server (the app config's address) for contents and components. The last
 * answer to each request is kept: it is handed to onCache before the server answers again.
 */
public class DDComponentLoader {

    public static void loadContentData(String id, ObjectRCB<DDContentBean> cb) {
        load(apiUrl("content/" + id), DDContentBean.class, cb);
    }

    private static String apiUrl(String path) {
        return DDConfig.appConfig.api.clientApiV3 + DDConfig.appConfig.appInfo.guid + "/" + path;
    }

    private static <T> void load(String url, final Type type, final ObjectRCB<T> cb) {
        File cache = new File(DDStorageUtils.getCacheDirectoryPath(DDApplication.getApp()) + "answers", DDUtil.md5(url));
        T cached = read(cache, type);
        if (cached != null) {
            cb.onCache(cached);
        }
        DDHttp.download(url, "", cache, new DownloadCallBack<File>() {
            @Override
            public void progress(int percent) {
            }

            @Override
            public void onError(com.alsavo.http.NetCode code) {
                cb.onError(new NetCode(code.msg));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void getData(File data) {
                T answer = read(data, type);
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
        if (!file.isFile()) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                return DDJsonUtils.GSON.fromJson(reader, type);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
