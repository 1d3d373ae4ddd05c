package common;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * JSON text to and from the chat's plain values: object - Hashtable, array - ArrayList, string -
 * String, integer - Integer (Long when larger), other number - Double, boolean - Boolean.
 */
public final class ChatCodec {
    private static final Gson GSON = new Gson();

    private ChatCodec() {
    }

    /**
     * JSON text of a value. A String is returned as it is, so a numeric string and a number both
     * give bare digits.
     */
    public static String stringify(Object value) {
        return value instanceof String ? (String) value : GSON.toJson(value);
    }

    /**
     * The value of a JSON text. A Hashtable holds no nulls, so null members are left out.
     */
    public static Object parse(String json) {
        return toValue(JsonParser.parseString(json));
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            Hashtable table = new Hashtable();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = toValue(entry.getValue());
                if (value != null) {
                    table.put(entry.getKey(), value);
                }
            }
            return table;
        }
        if (element.isJsonArray()) {
            ArrayList list = new ArrayList();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String number = primitive.getAsString();
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException e) {
            try {
                return Long.valueOf(number);
            } catch (NumberFormatException notLong) {
                return Double.valueOf(number);
            }
        }
    }
}
