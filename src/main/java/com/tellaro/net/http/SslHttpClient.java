package com.tellaro.net.http;

import android.content.Context;

import org.apache.http.params.HttpConnectionParams;

/**
 * The app's HTTPS client (com.tellaro.Util.SslHttpClient, with its bundled trust store) with
 * connection and socket timeouts.
 */
public class SslHttpClient extends com.tellaro.Util.SslHttpClient {

    public SslHttpClient(Context context, int timeoutMs) {
        super(context);
        HttpConnectionParams.setConnectionTimeout(getParams(), timeoutMs);
        HttpConnectionParams.setSoTimeout(getParams(), timeoutMs);
    }
}
