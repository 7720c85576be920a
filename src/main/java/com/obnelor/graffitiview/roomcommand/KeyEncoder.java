package com.obnelor.graffitiview.roomcommand;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes whiteboard commands for the IM relay and makes verification keys. A command keeps its
 * envelope {"message":{"type":"whiteboard","whiteboard":…}} readable, since the receiver routes on
 * message.type; only the "whiteboard" object travels as Base64 text. Any other text (a seed)
 * becomes Base64 text.
 */
public class KeyEncoder {
    public static String encode(String text) {
        try {
            JSONObject all = new JSONObject(text);
            JSONObject message = all.getJSONObject("message");
            message.put("whiteboard", toBase64(message.getJSONObject("whiteboard").toString()));
            return all.toString();
        } catch (JSONException e) {
            return toBase64(text);
        }
    }

    public static String encrypt(String text) {
        return encode(text);
    }

    public static String buildVerificationKey(String seed) {
        return encode(seed);
    }

    /**
     * Takes the received message object and returns it with its "whiteboard" object readable.
     */
    public static String decode(String text) {
        try {
            JSONObject message = new JSONObject(text);
            Object whiteboard = message.opt("whiteboard");
            if (whiteboard instanceof String) {
                byte[] bytes = Base64.getDecoder().decode((String) whiteboard);
                message.put("whiteboard", new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            }
            return message.toString();
        } catch (JSONException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String toBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
