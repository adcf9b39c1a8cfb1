// Stand-in for the app's API server: JSON building helpers for the TalsaLia screens (rows, texts, images, buttons, actions).
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Collection;
import java.util.Map;

/** Small builders for the JSON the app's TalsaLia models parse (field names as in their annotations). */
final class Ui {
    private static final Gson GSON = new Gson();
    private Ui() {}

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(tree(o));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), tree(e.getValue()));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    /** Object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        return set(new JsonObject(), kv);
    }
    static JsonObject set(JsonObject obj, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) obj.add((String) kv[i], tree(kv[i + 1]));
        }
        return obj;
    }
    static JsonArray a(Object... items) {
        JsonArray arr = new JsonArray();
        for (Object i : items) if (i != null) arr.add(tree(i));
        return arr;
    }
    // ---- row parts -------------------------------------------------------------------------
    static JsonObject row(String type, String id, String layout) {
        return o("type", type == null ? "" : type, "id", id, "layout", layout);
    }

    /** A default row with the given layout and primary/secondary text. */
    static JsonObject textRow(String id, String layout, String text1, String text2) {
        return set(row("default", id, layout), "txt1", txt(text1), "txt2", text2 == null ? null : txt(text2));
    }
    static JsonObject txt(String text) {
        return o("text", text);
    }
    static JsonObject txt(String text, String style, String align) {
        return o("text", text, "style", style, "align", align, "multi_line", true);
    }

    /** Image from a bundled drawable name. */
    static JsonObject icon(String filename) {
        return o("filename", filename, "tint", "#FFFFFF");
    }

    /** Image from the server's compressed-url dictionary ("url_fix"): key "img" resolves to /img/. */
    static JsonObject img(int imageId, String transform) {
        return o("url_fix", o("id", String.valueOf(imageId), "key", "img"), "transform", transform, "mode", "fill");
    }
    static JsonObject btn(String text, String style, JsonObject action) {
        return o("text", text, "style", style, "action", action);
    }

    /** A single-button row (layout row_b1). */
    static JsonObject buttonRow(String id, String text, JsonObject action) {
        return set(row("default", id, "row_b1"), "btn1", btn(text, "solid", action));
    }
    static JsonObject section(JsonArray rows) {
        return o("rows", rows);
    }
    // ---- actions ---------------------------------------------------------------------------

    /** TalsaLiaAction: type, path and string params (pairs). */
    static JsonObject act(String type, String path, String... params) {
        JsonObject p = new JsonObject();
        for (int i = 0; i + 1 < params.length; i += 2) if (params[i + 1] != null) p.addProperty(params[i], params[i + 1]);
        return o("type", type, "path", path, "params", p);
    }
    static JsonObject post(JsonObject action) {
        action.addProperty("method", "POST");
        return action;
    }
    static JsonObject method(JsonObject action, String method) {
        action.addProperty("method", method);
        return action;
    }

    /** Adds a variable param (api_key filled from storage_key: storage value or device source). */
    static JsonObject vp(JsonObject action, String apiKey, String storageKey, boolean global) {
        JsonArray list = action.has("variable_params") ? action.getAsJsonArray("variable_params") : new JsonArray();
        list.add(o("api_key", apiKey, "storage_key", storageKey, "is_global", global));
        action.add("variable_params", list);
        return action;
    }
    static JsonObject log(String name, Map<String, String> props) {
        return o("name", name, "properties", props, "event_type", "server");
    }
    static JsonObject theme(String bg, String fg, String accent, String highlighted, String inactive,
                            String text1, String text2, String border, String subtle) {
        return o("bg_color", bg, "fg_color", fg, "accent_color", accent, "highlighted_color", highlighted,
                "inactive_color", inactive, "text1_color", text1, "text2_color", text2,
                "border_color", border, "subtle_color", subtle);
    }
}
