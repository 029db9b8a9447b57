/*
 * Holds two mutable maps that LCHttpPost reads when it runs: one becomes the form body and the
 * other the request headers.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;

/**
 * The form fields and request headers of an LCHttpPost.
 */
public class LiveCloudHttpParam {
    private HashMap<String, String> postParameter = new HashMap<>();
    private HashMap<String, String> requestProperty = new HashMap<>();

    public HashMap<String, String> getPostParameter() {
        return postParameter;
    }

    /**
     * Replaces the map instead of copying it. If null is set, the post fails inside its try block
     * and calls onFailed(-1, ...).
     */
    public void setPostParameter(HashMap<String, String> postParameter) {
        this.postParameter = postParameter;
    }

    public HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(HashMap<String, String> requestProperty) {
        this.requestProperty = requestProperty;
    }
}
