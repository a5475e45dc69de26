/*
 * Maps URL fragments to RequestConfig objects. Fragments come either as literal strings or from a
 * response class's Endpoint or Route annotation. findConfig returns the config of the first
 * registered fragment that the URL contains. The backing HashMap is created lazily on the first
 * registration.
 */
package com.lanmeto.libcommon.config;

import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.annotations.Route;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestConfigMap {

    /**
     * Timeout tiers; ClientFactory passes them to setters that count in seconds.
     */
    public static final int SHORT_TIMEOUT = 10;
    public static final int MEDIUM_TIMEOUT = 30;
    public static final int LONG_TIMEOUT = 60;

    public static final String TRANSPORT_PATH = "astransport";
    private Map<String, RequestConfig> configs;

    public void register(Class<? extends RequestBaseBean> responseClass, RequestConfig config) {
        // A class with neither annotation gives a null path, which registerPath ignores.
        registerPath(resolvePath(responseClass), config);
    }

    public void registerPath(String specificPath, RequestConfig config) {
        if (configs == null) {
            configs = new HashMap<>(30);
        }
        if (specificPath != null) {
            configs.put(specificPath, config);
        }
    }

    public RequestConfig findConfig(String url) {
        if (configs != null && !configs.isEmpty()) {
            Iterator<Map.Entry<String, RequestConfig>> iterator = configs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, RequestConfig> entry = iterator.next();
                // Matching is by substring, and HashMap order is unspecified, so when two keys
                // both occur in a URL either may win; e.g. keys dir and dir?method=list overlap.
                // The url must be non-null once anything is registered.
                if (url.contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /**
     * 使用Endpoint注解,提取请求Url中的具体路径
     */
    private String resolvePath(Class<?> clazz) {
        //Endpoint
        if (clazz.isAnnotationPresent(Endpoint.class)) {
            Endpoint endpoint = clazz.getAnnotation(Endpoint.class);
            return endpoint != null ? endpoint.value() : null;
        }
        // Endpoint takes precedence and Route is used only without it; both are @Inherited, so
        // superclass annotations count, and a value left at its default "" is contained in every
        // URL.
        return clazz.isAnnotationPresent(Route.class) ? clazz.getAnnotation(Route.class).value() : null;
    }
}
