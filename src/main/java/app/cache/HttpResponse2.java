/*
 * Holds the outcome of one call: status code, raw reply text, converted data and any error, filled
 * in by HttpRequest and read by callbacks.
 */
package app.cache;

public class HttpResponse2<T> {
  public String responseText;
  public int statusCode;
  public T data;
  public Throwable error;

  public void setResponseText(String responseString) {
    this.responseText = responseString;
  }

  public String getResponseText() {
    return responseText;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public Throwable getError() {
    return error;
  }

  public void setData(T data) {
    this.data = data;
  }

  public T getData() {
    return data;
  }

  public void setError(Throwable e) {
    this.error = e;
  }
}
