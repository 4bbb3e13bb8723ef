/*
 * A checked IOException subtype for media errors, with or without a cause, so any catch of
 * IOException also catches it.
 */
package media;

import java.io.IOException;

public class MediaException extends IOException {

  public MediaException(String message) {
    super(message);
  }

  public MediaException(String message, Throwable cause) {
    super(message, cause);
  }
}
