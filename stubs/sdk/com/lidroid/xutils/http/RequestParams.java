// Stand-in for xUtils 2's request parameters (com.lidroid.xutils.http.RequestParams), which no
// registry serves: text fields and files. HttpUtils sends them as a form (multipart/form-data when
// there is a file) or, for GET, as the query string; query string parameters go on the URL.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> fields = new ArrayList<>();
    final List<Object[]> files = new ArrayList<>();
    final List<String[]> queries = new ArrayList<>();

    public void addQueryStringParameter(String name, String value) {
        queries.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        fields.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new Object[]{name, file, mimeType});
    }
}
