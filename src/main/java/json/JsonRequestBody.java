/*
 * Sends a Gson JSON element as an AsyncHttpRequestBody with content type application/json. The
 * bytes come either from length(), via the element's toString(), or from write(), via Gson
 * streaming into a byte buffer, whichever runs first; the other method then reuses them.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.callback.CompletedCallback;

import com.google.gson.JsonIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.Util;

public class JsonRequestBody<T extends JsonElement> implements AsyncHttpRequestBody<T> {
    T json;
    Gson gson;

    public JsonRequestBody(Gson gson, T json) {
        this.json = json;
        this.gson = gson;
    }

    /**
     * Filled by whichever of length() or write() runs first. Both then use the same bytes, so later
     * changes to json are not sent.
     */
    byte[] cachedBytes;

    @Override
    public int length() {
        if (cachedBytes == null)
            cachedBytes = json.toString().getBytes();
        return cachedBytes.length;
    }

    @Override
    public void write(AsyncHttpRequest request, DataSink sink, CompletedCallback completed) {
        if (cachedBytes == null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bout);
            gson.toJson(json, writer);
            try {
                // Flushing pushes the writer's buffered characters into bout; without it
                // toByteArray() could return a truncated body.
                writer.flush();
            } catch (IOException e) {
                // The IOException is rethrown unchecked because write() declares no checked
                // exceptions.
                throw new JsonIOException(e);
            }
            cachedBytes = bout.toByteArray();
        }
        Util.writeAll(sink, cachedBytes, completed);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
