/*
 * Builds xUtils request parameters that send an Accept-Language header taken from the device
 * locale and use fixed connect and read timeouts.
 */
package com.velrefen.util.Http;

import java.util.Locale;

import org.xutils.http.RequestParams;

public class BaseRequesParams extends RequestParams {

    public BaseRequesParams(String uri) {
        super(uri);
        Locale current = Locale.getDefault();
        String desc = current.getLanguage() + "-" + current.getCountry();
        // Any locale whose language-country text contains "zh", such as "zh-TW", is sent as
        // "zh-CN", and every other locale is sent as "en".
        String language = desc.contains("zh") ? "zh-CN" : "en";
        addHeader("Accept-Language", language);

        setUri(uri);

        setConnectTimeout(30 * 1000);
        setReadTimeout(40 * 1000);
    }
}
