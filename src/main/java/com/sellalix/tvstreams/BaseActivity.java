package com.sellalix.tvstreams;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.MediaMetadata;
import app.ui.StreamItem;

/**
 * Base of the player screens. The subclass adds its player views to container; the bottom bar shows
 * the stream and is raised above them. The stream comes from MainActivity.playStream (extras
 * "stream", "stream_index", "title") and goes back with result 307 when the player changed it.
 */
public class BaseActivity extends Activity {
    public BaseActivity context;
    public ViewGroup container;
    public View bottomBar;
    public TextView titleText;
    public TextView infoText;
    public StreamItem streamItem;
    public int streamIndex = -1;
    public boolean streamChanged;
    public boolean backPending;
    public boolean playbackStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_player);
        container = findViewById(R.id.player_container);
        bottomBar = findViewById(R.id.player_bottom_bar);
        titleText = findViewById(R.id.player_title);
        infoText = findViewById(R.id.player_info);
        Intent intent = getIntent();
        streamItem = StreamItem.fromBundle(intent.getBundleExtra("stream"));
        streamIndex = intent.getIntExtra("stream_index", -1);
        onStreamUpdated();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startPlayback();
    }

    /**
     * Called once the subclass has built its views; the subclass starts its player here.
     */
    public void startPlayback() {
    }

    public void onControlsVisibilityChanged(boolean visible) {
    }

    public void onStreamUpdated() {
        String title = getIntent().getStringExtra("title");
        if (streamItem != null) {
            title = streamItem.getDisplayName();
        }
        titleText.setText(title);
        MediaMetadata metadata = streamItem != null ? streamItem.getMetadata() : null;
        String info = null;
        if (metadata != null) {
            info = metadata.getWidth() > 0 && metadata.getHeight() > 0 ? metadata.getWidth() + "x" + metadata.getHeight() : "";
            if (!TextUtils.isEmpty(metadata.getVideoCodec())) {
                info += " " + metadata.getVideoCodec();
            }
            if (!TextUtils.isEmpty(metadata.getAudio())) {
                info += " " + metadata.getAudio();
            }
        }
        infoText.setText(info);
    }

    public void setBarsVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        onControlsVisibilityChanged(visible);
    }

    /**
     * Swiping up hides the bars, swiping down shows them.
     */
    public void onVerticalSwipe(boolean up) {
        setBarsVisible(!up);
    }

    /**
     * With the bars hidden, BACK shows them instead of closing; its key-up is then swallowed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && bottomBar.getVisibility() != View.VISIBLE) {
            setBarsVisible(true);
            backPending = true;
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        if (streamItem != null && streamChanged) {
            Intent data = new Intent();
            data.putExtra("stream", StreamItem.toBundle(streamItem));
            data.putExtra("stream_index", streamIndex);
            setResult(307, data);
        }
        super.finish();
    }
}
