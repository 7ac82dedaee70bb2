package com.alsavo.commons.v2.bean;

import com.alsavo.commons.bean.DDImage;
import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.utils.DDJsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * A content of the server: a key/value object (title, brief, url, icon, indexpic, photos, ...).
 */
public class DDContentBean extends HashMap<String, Object> {
    /**
     * Kept in step with the map's "id" entry by put, as that value's toString.
     */
    public String id;

    @Override
    public Object put(String key, Object value) {
        if ("id".equals(key)) {
            id = value == null ? null : value.toString();
        }
        return super.put(key, value);
    }

    /** The value of key as text: a string or number as it is, an object or list as JSON. */
    public String getValue(String key) {
        Object value = get(key);
        // Scalars print as they are, so a Double 3.0 gives "3.0".
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value == null ? null : value.toString();
        }
        // Maps and lists come back as JSON text.
        return DDJsonUtils.GSON.toJson(value);
    }

    /** The value of key read as the given type, null when absent. */
    private <T> T getValue(String key, java.lang.reflect.Type type) {
        // A value that doesn't fit the type makes Gson throw.
        Object value = get(key);
        // The round trip through a JSON tree turns a parsed map into the asked type, such as
        // indexpic into a DDImage.
        return value == null ? null : DDJsonUtils.GSON.<T>fromJson(DDJsonUtils.GSON.toJsonTree(value), type);
    }

    public String getTitle() {
        return getValue("title");
    }

    public String getBrief() {
        return getValue("brief");
    }

    /** The app URI or address that a tap on the content opens. */
    public String getUrl() {
        return getValue("url");
    }

    public String getIcon() {
        return getValue("icon");
    }

    /** The icon shown while selected. */
    public String getSelected_icon() {
        return getValue("selected_icon");
    }

    public DDImage getCover() {
        return getValue("indexpic", DDImage.class);
    }

    public List<DDPhotoBean> getPhotos() {
        return getValue("photos", new TypeToken<List<DDPhotoBean>>() {
        }.getType());
    }

    /** The options of a filter content. */
    public List<DDOptionsBean> getOptions() {
        return getValue("options", new TypeToken<List<DDOptionsBean>>() {
        }.getType());
    }
}
