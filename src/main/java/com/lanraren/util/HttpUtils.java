package com.lanraren.util;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * GET with params as the query; returns the body. A non-2xx reply throws.
     */
    public static String requestURL(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        String query = encode(params);
        if (query.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        return request(url, null, headers);
    }

    /**
     * GET; never throws: a failure gives a result that is not success.
     */
    public static HttpResult requestURLForJson(String url, Map<String, String> params, Map<String, String> headers) {
        try {
            return new HttpResult(new JSONObject(requestURL(url, params, headers)));
        } catch (Exception e) {
            LogUtil.error(url, e);
            return new HttpResult(e);
        }
    }

    /**
     * POST of params as a form; never throws: a failure gives a result that is not success.
     */
    public static HttpResult requestURLPostForJson(String url, Map<String, String> params, Map<String, String> headers) {
        try {
            return new HttpResult(new JSONObject(request(url, encode(params), headers)));
        } catch (Exception e) {
            LogUtil.error(url, e);
            return new HttpResult(e);
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getValue() != null) {
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        }
        return sb.toString();
    }

    private static String request(String url, String form, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    if (h.getValue() != null) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
            }
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return IOUtils.toString(conn.getInputStream(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
