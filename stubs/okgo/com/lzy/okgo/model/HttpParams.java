// Stand-in for OkGo 3.x (com.lzy.okgo, not served): request parameters (file parts only).
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public void putFileParams(String key, List<File> files) {
        if (key == null || files == null) return;
        List<File> list = fileParams.get(key);
        if (list == null) {
            list = new ArrayList<>();
            fileParams.put(key, list);
        }
        list.addAll(files);
    }

    public void put(HttpParams params) {
        for (Map.Entry<String, List<File>> entry : params.fileParams.entrySet()) {
            putFileParams(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, List<File>> getFileParams() {
        return fileParams;
    }
}
