/*
 * Holds a file together with a name and a content type.
 */
package app.cache;

import java.io.File;

public class FilePart {

  public String contentType = "application/octet-stream";
  public String name;
  public File   file;

  public FilePart(File file, String name, String contentType) {
    this.name = name;
    this.file = file;
    // A null type keeps the application/octet-stream default.
    if (contentType != null) {
      this.contentType = contentType;
    }
  }

  public String getContentType() {
    return this.contentType;
  }

  public String getName() {
    return this.name;
  }

  public File getFile() {
    return file;
  }
}
