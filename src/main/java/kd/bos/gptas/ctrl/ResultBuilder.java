package kd.bos.gptas.ctrl;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the payloads pushed to the chat control: an action name and its data.
 */
public class ResultBuilder {
    public static JSONObject buildResult(String action, Object data) {
        JSONObject result = new JSONObject();
        result.put("action", action);
        result.put("data", data);
        return result;
    }

    public static JSONObject buildErrorData(String message) {
        return buildResult("error", message);
    }
}
