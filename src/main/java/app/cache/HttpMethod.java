/*
 * Names the two request verbs; the text form is what HttpRequest passes to setRequestMethod.
 */
package app.cache;

public enum HttpMethod {

    GET("GET"), POST("POST");

    public final String value;

    private HttpMethod(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
