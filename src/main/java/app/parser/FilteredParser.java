package app.parser;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Wraps another parser and narrows its result to the given stream keys.
 */
public final class FilteredParser<T extends FilterableManifest<T>> implements ParsingLoadable.Parser {

  public final ParsingLoadable.Parser<? extends T> parser;
  public final List<StreamKey> streamKeys;

  /**
   * @param parser       parser instance
   * @param streamKeys   list of stream keys to keep
   */
  public FilteredParser(ParsingLoadable.Parser<? extends T> parser, List<StreamKey> streamKeys) {
    this.parser = parser;
    this.streamKeys = streamKeys;
  }

  @Override
  public Object parse(Uri uri, InputStream inputStream) throws IOException {
    T playlist = parser.parse(uri, inputStream);
    // A null or empty key list means no filtering, and the playlist is returned as parsed.
    return streamKeys != null && !streamKeys.isEmpty() ? playlist.copy(streamKeys) : playlist;
  }
}
