package com.ralrano.utils;

import org.json.JSONObject;

/**
 * Turns a page of the task or history list from the server into the list's shape: {count, next,
 * previous, results: [plan {..., content: [item]}]}. The platform already sends the plans in that
 * shape, so the page passes as it is; a reply without a results list gives null.
 */
public class JSONDataConverter {

    public static JSONObject convertTaskAndHistoryJson(JSONObject page) {
        return page != null && page.optJSONArray("results") != null ? page : null;
    }
}
