/*
 * Wraps a server result message in which the string "200" means success. fromMessage maps null or
 * empty input to the shared UNKNOWN instance.
 */
package app.registration;

import android.text.TextUtils;

public class ApiResult {
    /**
     * UNKNOWN stores "" but overrides getMessage with fixed text. Its isSuccess reads the stored
     * field, so it is always false.
     */
    public static final ApiResult UNKNOWN = new ApiResult("") {
        @Override
        public String getMessage() {
            return "未知异常";
        }
    };
    private String message;

    private ApiResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess(){
        return "200".equals(this.message);
    }

    public static ApiResult fromMessage(String message) {
        return TextUtils.isEmpty(message) ? UNKNOWN : new ApiResult(message);
    }
}
