package io.aida.plato.models;

/**
 * A JsonModel under the name many models extend: it keeps the JSON text it was built from.
 */
public class BaseModel extends JsonModel {
    public BaseModel(String json) {
        super(json);
    }
}
