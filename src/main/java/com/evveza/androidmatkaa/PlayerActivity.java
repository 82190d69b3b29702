/*
 * Plays one video from the URL in the launching Intent's "video_url" extra inside a PlayerView.
 * onCreate builds an ExoPlayer, attaches it to the view and registers an error listener. It then
 * loads the URL through an HTTP data source that sends a fixed User-Agent header and follows
 * redirects between http and https, and starts playback once the player is ready. onDestroy
 * releases the player, so the player lives as long as the activity does.
 */
package com.evveza.androidmatkaa;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Built in onCreate and released in onDestroy; it is still null only if onCreate stopped
     * before the builder ran.
     */
    private ExoPlayer player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Retrieve video URL from Intent
        String videoUrl = getIntent().getStringExtra("video_url");
        Log.e("videoUrl",videoUrl);

        // Initialize ExoPlayer
        player = new ExoPlayer.Builder(this).build();
        playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);


        // Only ExoPlaybackException errors are sorted by type. A source error, which covers failed
        // loads and media that can't be read, is the only kind the user sees as a toast; renderer
        // and unexpected errors go only to the log, and other types are ignored.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                if (error instanceof ExoPlaybackException) {
                    ExoPlaybackException exoError = (ExoPlaybackException) error;
                    switch (exoError.type) {
                        case ExoPlaybackException.TYPE_SOURCE:
                            Log.e("VideoPlayer", "Source error: " + error.getMessage());
                            Toast.makeText(PlayerActivity.this,"Cannot play this video format",Toast.LENGTH_LONG).show();
                            break;
                        case ExoPlaybackException.TYPE_RENDERER:
                            Log.e("VideoPlayer", "Renderer error: " + error.getMessage());
                            break;
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                            Log.e("VideoPlayer", "Unexpected error: " + error.getMessage());
                            break;
                    }
                }
            }
        });

        // Prepare the media item
        Uri uri = Uri.parse(videoUrl);
        MediaItem mediaItem = MediaItem.fromUri(uri);

        // Create custom headers
        Map<String, String> headers = new HashMap<>();
        // Set as a default request property, so it is sent on every HTTP request this data source
        // makes for the item, including requests that follow a redirect.
        headers.put("User-Agent", "YourApp/1.0");

        // Create DataSourceFactory with headers and redirects enabled
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true) // Handle redirects across protocols
                .setDefaultRequestProperties(headers);


        // Set the media item through the factory and prepare the player
        player.setMediaSource(new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem));
        // The media source must be set before prepare(), which starts loading. With playWhenReady
        // set to true, playback begins by itself once enough has buffered.
        player.prepare();
        player.setPlayWhenReady(true); // Start playback automatically
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the decoders and network resources the player holds. The null check
        // covers an onCreate that failed before the player was built.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
