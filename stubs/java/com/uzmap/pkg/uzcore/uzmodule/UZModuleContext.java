// Stand-in for the APICloud host (not served): only the members this app calls.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/** One script call: its arguments, and success() handing a reply to whoever made the call. */
public abstract class UZModuleContext {
    private final JSONObject arguments;

    public UZModuleContext(JSONObject arguments) {
        this.arguments = arguments;
    }

    public abstract void success(JSONObject ret, boolean deleteFunction);

    public String optString(String name) {
        return arguments.optString(name);
    }

    public int optInt(String name) {
        return arguments.optInt(name);
    }

    public int optInt(String name, int defaultValue) {
        return arguments.optInt(name, defaultValue);
    }

    public boolean optBoolean(String name) {
        return arguments.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return arguments.optBoolean(name, defaultValue);
    }

    public double optDouble(String name) {
        return arguments.optDouble(name);
    }

    public JSONObject optJSONObject(String name) {
        return arguments.optJSONObject(name);
    }
}
