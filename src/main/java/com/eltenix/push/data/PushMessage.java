package com.eltenix.push.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message built from its string map. Keys: "_k" message id, "title", "text", "icon"
 * (a drawable name), "hidden" ("true": no notification). Serializable so it travels in an Intent.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    /**
     * The message id ("_k"); it is also the notification id.
     */
    public int getSystemId() {
        return Integer.parseInt(data.get("_k"));
    }

    public boolean isHidden() {
        return Boolean.parseBoolean(data.get("hidden"));
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getText() {
        return data.get("text");
    }

    public String getIcon() {
        return data.get("icon");
    }
}
