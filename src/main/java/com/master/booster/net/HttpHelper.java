/*
 * Thin wrapper over HttpRequester that builds a URL with extra query parameters, posts a body, and
 * returns the status code with the response text.
 */
package com.master.booster.net;

import android.content.Context;
import android.util.Pair;

import java.io.IOException;

public class HttpHelper {
    public static Pair<Integer, String> postForResult(Context ctx, String url, String data,
            String params, String charset) throws IOException {
        // A new requester is made per call, so the returned code belongs to this request. Failures
        // propagate as IOException.
        HttpRequester requester = HttpRequester.newDefault();
        String response = requester.post(ctx, buildUrl(ctx, url, params),
                data, charset);

        return new Pair<Integer, String>(requester.getResponseCode(), response);
    }

    public static String buildUrl(Context ctx, String baseUrl, String paramsInContext) {
        return buildUrlWithParams(ctx, baseUrl, paramsInContext, true);
    }

    public static String buildUrlWithParams(Context ctx, String baseUrl, String paramsInContext,
            boolean attachAd) {

        StringBuilder url = new StringBuilder();
        url.append(baseUrl);

        // Appends '?' when the base has none, and '&' when it has a query not ending in '?'. With
        // attachAd, another '&' precedes the parameters, so base "p" with "a=1" gives "p?&a=1" and
        // "p?x=1" gives "p?x=1&&a=1". Null parameters append nothing after the separator.
        if (!baseUrl.contains("?")) {
            url.append('?');
        } else if (!baseUrl.endsWith("?")) {
            url.append("&");
        }
        if (paramsInContext != null) {
            if (attachAd) {
                url.append("&");
            }
            url.append(paramsInContext);
        }

        return url.toString();
    }
}
