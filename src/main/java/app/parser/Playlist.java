package app.parser;

import java.util.List;

/**
 * A parsed playlist that can be narrowed to the accepted versions.
 */
public interface Playlist<T> {
  T filter(List<Version> versions);
}
