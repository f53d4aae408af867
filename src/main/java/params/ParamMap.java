package params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters by name, in the order given (utils.AppUtils.toParams builds one from
 * alternating names and values).
 */
public class ParamMap extends LinkedHashMap<String, Object> {
    public ParamMap(Map<String, Object> params) {
        super(params);
    }
}
