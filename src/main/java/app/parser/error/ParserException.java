/*
 * Media error type for parser failures, with a message and optionally the underlying cause.
 */
package app.parser.error;

import media.MediaException;

public final class ParserException extends MediaException {

  public ParserException(String message) {
    super(message);
  }

  public ParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
