/*
 * HTTP client whose HTTPS connections trust the certificates in a BKS keystore bundled as a raw
 * resource, while plain HTTP uses the default socket factory.
 */
package com.tellaro.Util;

import android.content.Context;

import com.tellaro.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class SslHttpClient extends DefaultHttpClient {

    final Context context;

    public SslHttpClient(Context context) {
        this.context = context;
    }

    /**
     * Loads the keystore with a fixed password and closes the stream even if loading fails; any
     * failure becomes an AssertionError, so callers see an unchecked error.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");
            InputStream in = context.getResources().openRawResource(R.raw.mystore);
            try {
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }
            return new SSLSocketFactory(trusted);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * DefaultHttpClient calls this to build its connection manager; http maps to port 80, https
     * maps to 443 with the keystore-backed factory, and SingleClientConnManager handles one
     * connection at a time.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createSslSocketFactory(), 443));
        ClientConnectionManager ccm = new SingleClientConnManager(getParams(), registry);
        return ccm;
    }
}
