/*
 * Volley POST request whose form body sends the stored code with fixed platform and update flags.
 */
package nl.renbezo.scantacts_free

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.LinkedHashMap

class UpdateRequest(private val code: String, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(Request.Method.POST, url,  listener, errorListener) {

    override fun getParams(): Map<String, String> {
        // LinkedHashMap keeps the form fields in insertion order.
        val map: LinkedHashMap<String, String> = LinkedHashMap()
        map["code"] = code
        map["platform"] = "android"
        map["update"] = "true"
        return map
    }
}
