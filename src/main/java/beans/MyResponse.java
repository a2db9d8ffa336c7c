/*
 * Generic API response: message text, return code, a nested Result with its own code and message,
 * and a raw Gson JsonElement payload. getData turns that payload into a caller-chosen class.
 */
package beans;

import com.google.gson.JsonElement;
import com.litesuits.http.data.Json;

/**
 * 自定义，响应结果
 */
public class MyResponse {
    public static class ApiResult {
        public String msg;
        public int ret;
        public Result result;
        public JsonElement data;
        @Override
        public String toString() {
            return "ApiResult [msg=" + msg + ", ret=" + ret + ", result=" + result + ", data=" + data + "]";
        }
        /**
         * Writes data back to JSON text and parses it with the litesuits Json helper; if data is
         * null, toString throws NullPointerException before any parsing.
         */
        public <T> T  getData(Class<T> claxx){
            return Json.get().toObject(data.toString(),  claxx);
        }
        public static class Result {
            public int code;
            public String message;

            @Override
            public String toString() {
                return "Result [code=" + code + ", message=" + message + "]";
            }
        }
    }

}
