/*
 * Mutable holder for a public success flag plus a code and a value string; it has no logic.
 */
package app.registration;

public class LoginResult {
    public boolean success;
    private String code;
    private String value;

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
