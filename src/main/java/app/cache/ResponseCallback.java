package app.cache;

/**
 * Callbacks of one HttpRequest; callers override the ones they need. HttpRequest decides the
 * thread each one runs on (see enqueue and enqueueWithCallback).
 */
public abstract class ResponseCallback<T> {
  public Class<T> clazz;

  public ResponseCallback(Class<T> clazz) {
    this.clazz = clazz;
  }

  public void onStart(HttpRequest<T> request) {
  }

  /**
   * data holds the response text when this runs. For String it stays so; any other class is
   * filled from the text by JsonUtils, and text that does not parse leaves data null.
   */
  public void convertResponse(HttpResponse2<T> response) {
    if (clazz != String.class) {
      response.setData(JsonUtils.fromJson(clazz, response.getResponseText()));
    }
  }

  public void onSuccess(HttpResponse2<T> response) {
  }

  public void onError(HttpResponse2<T> response) {
  }

  public void onFinish(HttpResponse2<T> response) {
  }
}
