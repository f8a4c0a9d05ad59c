/*
 * Makes every connection Volley opens through this stack go direct, ignoring any proxy configured
 * on the device.
 */
package com.QuavaNo.spcardiac;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class ProxiedHurlStack extends HurlStack {


    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        Proxy proxy = Proxy.NO_PROXY; //禁止代理
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
