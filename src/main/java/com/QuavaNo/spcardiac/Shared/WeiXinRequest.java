package com.QuavaNo.spcardiac.Shared;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

//微信統一下單，以XML送出並回傳字串
public class WeiXinRequest extends Request<String> {
    private final String xmlBody;
    private final Response.Listener<String> mListener;

    public WeiXinRequest(String url, String xmlBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.xmlBody = xmlBody;
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Encoded as UTF-8 to match the charset declared in getBodyContentType.
        return xmlBody.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The charset comes from the response Content-Type; Volley's parseCharset falls back to
        // ISO-8859-1 when the header names none.
        String parsed = new String(response.data, java.nio.charset.Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread.
        mListener.onResponse(response);
    }
}
