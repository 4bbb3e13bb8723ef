package app.parser;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Wraps another parser and narrows its result to the accepted versions.
 */
public final class FilteredParser<T extends Playlist<T>> implements ParsingLoadable.Parser {

  public final ParsingLoadable.Parser<? extends T> parserFactory;
  public final List<Version> versions;

  /**
   * @param parserFactory   parser instance
   * @param versions        list of accepted versions
   */
  public FilteredParser(ParsingLoadable.Parser<? extends T> parserFactory, List<Version> versions) {
    this.parserFactory = parserFactory;
    this.versions = versions;
  }

  @Override
  public Object parse(Uri uri, InputStream inputStream) throws IOException {
    T playlist = parserFactory.parse(uri, inputStream);
    // A null or empty version list means no filtering, and the playlist is returned as parsed.
    return versions != null && !versions.isEmpty() ? (T) playlist.filter(versions) : playlist;
  }
}
