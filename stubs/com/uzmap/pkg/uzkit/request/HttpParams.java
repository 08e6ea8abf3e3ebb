// Stand-in for the app engine SDK's class of the same name, which no registry serves: the parts
// of a multipart request.
package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    final Map<String, String> files = new LinkedHashMap<>();

    public void addFile(String name, String path) {
        files.put(name, path);
    }
}
