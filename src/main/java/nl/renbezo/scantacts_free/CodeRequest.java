/*
 * A Volley string request that POSTs a company code to the given URL as form fields and passes the
 * text reply to the supplied listeners.
 */
package nl.renbezo.scantacts_free;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CodeRequest extends StringRequest {
    final String code;
    final String url;

    CodeRequest(String code, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.code = code;
        this.url = url;
    }

    @Override
    protected Map<String, String> getParams() {
        // Insertion order is kept, so the form body lists code, platform and uid in that order;
        // platform and uid are fixed values.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("code", this.code);
        params.put("platform", "android");
        params.put("uid", "0");
        return params;
    }
}
