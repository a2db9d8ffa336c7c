/*
 * Wraps CustomHttpURLConnection in static POST and GET helpers. Each call creates a new connection
 * object and returns its response string unchanged, with no state shared between calls.
 */
package utils;

public class HttpUtil {
    /**
     * 实现Post，基于HttpURLConnection封装
     * Post请求时必须指定strUrl、paramStr两项参数
     * @param strUrl
     * @param paramStr
     * @return
     */
    public static String postByHttpURLConnection(String strUrl, String paramStr) {
        CustomHttpURLConnection conn = new CustomHttpURLConnection();
        String resStr = conn.PostFromWebByHttpURLConnection(strUrl, paramStr);
        return resStr;
    }

    public static String getByHttpURLConnection(String strUrl) {
        CustomHttpURLConnection conn = new CustomHttpURLConnection();
        String resStr = conn.GetFromWebByHttpUrlConnection(strUrl);
        return resStr;
    }
}
