/*
 * Gives MediaSessionConnector metadata from a builder the caller has filled. getMetadata builds a
 * new MediaMetadataCompat from that same builder on each call, so later puts on the builder appear
 * in later metadata.
 */
package media;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.gallero.tivivv.ui.MainActivity;

/** The playing channel's metadata for the media session, with the channel logo as artwork when it loaded. */
public final class MetadataProvider implements MediaSessionConnector.MediaMetadataProvider {
    public final MediaMetadataCompat.Builder builder;

    /**
     * The same bitmap goes under both the art key and the album-art key, so a session client
     * reading either key finds the logo.
     */
    public MetadataProvider(MediaMetadataCompat.Builder builder, Bitmap bitmap) {
        this.builder = builder;
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
    }

    /**
     * Leaves the builder as it was given, so metadata from this provider carries no artwork set
     * here.
     */
    public MetadataProvider(MediaMetadataCompat.Builder builder, MainActivity activity) {
        this.builder = builder;
    }

    @Override
    public MediaMetadataCompat getMetadata(Player player) {
        return builder.build();
    }
}
