package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.koushikdutta.async.http.e_2;

import com.google.gson.JsonIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import nd.e0_2;
import nd.t_2;

public class JsonRequestBody<T extends JsonElement> implements qd.a_2<T> {
    T json;
    Gson gson;

    public JsonRequestBody(Gson gson, T json) {
        this.json = json;
        this.gson = gson;
    }

    /**
     * Filled by whichever of length() or q() runs first. Both then use the same bytes, so later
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
    public void q(e_2 request, t_2 sink, od.a_2 completed) {
        if (cachedBytes == null) {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(bout);
            gson.toJson(json, writer);
            try {
                writer.flush();
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            cachedBytes = bout.toByteArray();
        }
        e0_2.h(sink, cachedBytes, completed);
    }

    @Override
    public String n() {
        return "application/json";
    }
}
