package com.master.booster.apptask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class NetworkUtils {
    /**
     * Cached from the first context passed in and reused for all later calls.
     */
    private static ConnectivityManager connectivityManager;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static class ProxyHelper {
        private static Method proxyMethod;
        static {
            try {
                proxyMethod = android.net.Proxy.class.getMethod("getProxy", Context.class, String.class);
            } catch (NoSuchMethodException nme) {
                proxyMethod = null;
            }
        }

        public static String getProxyHost(Context context, String uriString) {
            // Below API 16 the per-context call is used, and from API 17 the default proxy. Only
            // API 16 reaches the reflective lookup with the target URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return android.net.Proxy.getHost(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return android.net.Proxy.getDefaultHost();
            }

            if (proxyMethod != null) {
                try {
                    Object result = proxyMethod.invoke(null, context, uriString);
                    // NO_PROXY is compared by identity. Any other result is taken to hold an
                    // InetSocketAddress.
                    if (result != null && result != Proxy.NO_PROXY) {
                        Proxy proxy = (Proxy) result;
                        return ((InetSocketAddress) proxy.address()).getHostName();
                    }
                } catch (IllegalAccessException iae) {
                    // ignore
                } catch (InvocationTargetException ite) {
                    // ignore
                }
            }

            // Null means no proxy was found.
            return null;
        }

        public static int getProxyPort(Context context, String uriString) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return android.net.Proxy.getPort(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return android.net.Proxy.getDefaultPort();
            }
            if (proxyMethod != null) {
                try {
                    Object result = proxyMethod.invoke(null, context, uriString);
                    if (result != null && result != Proxy.NO_PROXY) {
                        Proxy proxy = (Proxy) result;
                        return ((InetSocketAddress) proxy.address()).getPort();
                    }
                } catch (IllegalAccessException iae) {
                    // ignore
                } catch (InvocationTargetException ite) {
                    // ignore
                }
            }
            // -1 means no proxy port was found.
            return -1;
        }
    }

    public static HttpURLConnection openConnection(Context context, String urlString) throws IOException {
        String proxyHost = null;
        int proxyPort = -1;
        // A proxy is looked up only on a mobile network. Wi-Fi and other types connect directly.
        if (isMobileConnected(context)) {
            proxyHost = ProxyHelper.getProxyHost(context, urlString);
            proxyPort = ProxyHelper.getProxyPort(context, urlString);
        }
        // Both host and port must be known before the proxy is used.
        if (proxyHost == null || proxyPort == -1) {
            return (HttpURLConnection) new URL(urlString).openConnection();
        } else {
            try {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                return (HttpURLConnection) new URL(urlString).openConnection(proxy);
            } catch (IllegalArgumentException iae) {
                Log.w("NetworkUtils", "Unexpected exception: ", iae);
            }
        }
        return (HttpURLConnection) new URL(urlString).openConnection();
    }

    private static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = getConnectivityManager(context);
        if (connectivityManager == null) {
            return false;
        }

        // False when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
