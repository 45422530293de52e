/*
 * Shared JSON handling for ad parsers. decode turns raw response bytes into a JSONObject, or null
 * when the bytes are not valid JSON. fillCreativeInfo copies the creative id and ad type onto a
 * Creative. isSuccessResponse checks the status, message and data envelope. Subclasses call these
 * helpers and may override parseJson or decode.
 */
package com.cysalor.internal.ads.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.Creative;
import com.cysalor.internal.parse.Codec;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Common ad parsing logic, that can be used for general fields
 */
public abstract class BaseAdParser implements Codec {

    protected static final String ADTYPE_KEY = "adtype";
    protected static final String STATUS_KEY = "status";
    protected final String MESSAGE_KEY = "message";
    protected static final String DATA_KEY = "data";
    private static final String CREATIVE_ID_KEY = "creativeid";

    private static final String SUCCESS_VALUE = "Success";

    @Nullable
    @Override
    public Object decode(@NonNull byte[] data) {
        return parseJson(data);
    }

    @Nullable
    public JSONObject parseJson(@NonNull byte[] data) {
        try {
            // new String(data) decodes with the platform default charset; malformed JSON yields
            // null rather than an exception, so callers must check for null.
            return new JSONObject(new String(data));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 目前创意ID 有2个字段可以获取统一由BaseAdParser进行获取和赋值
     * @param creative ad instance to fill
     * @param json json object with creative data
     */
    public void fillCreativeInfo(Creative creative, JSONObject json) {
        // The top-level creativeid wins; data.creativeid is read only when the top-level one is
        // missing or empty, e.g. {"creativeid":"","data":{"creativeid":"c7"}} gives c7. If data is
        // absent or not an object, getJSONObject throws, the catch swallows it and the id stays
        // empty.
        creative.setCreativeId(json.optString(CREATIVE_ID_KEY, ""));
        if (creative.getCreativeId().isEmpty()) {
            JSONObject subJson;
            try {
                subJson = json.getJSONObject(DATA_KEY);
                creative.setCreativeId(subJson.optString(CREATIVE_ID_KEY));
            }catch (JSONException ex){
                //ignore
            }
        }
        creative.setType(json.optString(ADTYPE_KEY, ""));
    }

    protected boolean isSuccessResponse(@NonNull Object obj) {
        if (!(obj instanceof JSONObject)) {
            return false;
        }
        JSONObject in = (JSONObject) obj;
        // All three checks must pass: status 200, message equal to Success ignoring case, and data
        // present as a JSON object; a missing status defaults to 0 and fails.
        if (in.optInt(STATUS_KEY, 0) == HttpURLConnection.HTTP_OK
                && in.optString(MESSAGE_KEY, "").equalsIgnoreCase(SUCCESS_VALUE)
                && in.optJSONObject(DATA_KEY) != null) {
            return true;
        }
        return false;
    }
}
