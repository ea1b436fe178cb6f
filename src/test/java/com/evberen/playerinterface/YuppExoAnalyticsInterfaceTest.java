/*
 * Drives a SimpleExoPlayer through a local three-segment HLS playlist, with
 * YuppExoAnalyticsInterface attached as its listener, then checks which plugin methods run, in
 * what order, and which seek tags they get. A proxy VideoAnalyticsPlugin set on the StateMachine
 * records these calls. The player posts its listener calls to the main looper, so the test moves
 * that looper and its clock by hand with idle and idleFor.
 */
package com.evberen.playerinterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.analytics.plugin.intf.VideoAnalyticsPlugin;
import com.evberen.plugin.vplayer.events.ContextKeys;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Player events reach the analytics plugin through YuppExoAnalyticsInterface and the StateMachine. */
@RunWith(RobolectricTestRunner.class)
public class YuppExoAnalyticsInterfaceTest {

    /**
     * The playlist is written here, and JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the name of every plugin method in call order, and is compared whole at the end.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The tag map passed to the latest handleSeek call.
     */
    private Map<String, String> seekTags;

    @Test
    @SuppressWarnings("unchecked")
    public void playbackIsReportedAsBufferPlaySeekPauseResume() throws Exception {
        // Three 10-second segments and EXT-X-ENDLIST make a 30 s on-demand playlist, which is the
        // 30000 ms expected as VIDEO_LENGTH below.
        File playlist = folder.newFile("vod.m3u8");
        FileWriter writer = new FileWriter(playlist);
        writer.write("#EXTM3U\n#EXTINF:10.0,\na.ts\n#EXTINF:10.0,\nb.ts\n#EXTINF:10.0,\nc.ts\n#EXT-X-ENDLIST\n");
        writer.close();

        // Reset before the recording plugin is set, so the call list starts empty of earlier
        // state.
        StateMachine stateMachine = StateMachine.instance();
        stateMachine.reset();
        // Every interface method records its name and returns null, which is fine for void
        // methods; a method returning a primitive would throw NullPointerException through the
        // proxy.
        stateMachine.setAbstractVideoPlugin((VideoAnalyticsPlugin) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{VideoAnalyticsPlugin.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("handleSeek")) {
                        // The unchecked cast of the first argument is why the method suppresses
                        // the warning.
                        seekTags = (Map<String, String>) args[0];
                    }
                    return null;
                }));

        // The null DRM session manager means prepare loads the timeline without fetching a
        // licence.
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(RuntimeEnvironment.getApplication(), null,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter())),
                new DefaultLoadControl(new DefaultAllocator(true, 65536), 15000, 30000, 2500, 5000, -1, true));
        YuppExoAnalyticsInterface analytics = new YuppExoAnalyticsInterface(stateMachine, player);
        // Added before prepare so the listener sees the first buffering and ready states.
        player.addListener(analytics);
        // Set before prepare, so the position starts advancing as soon as the state reaches READY,
        // and playback start is reported then.
        player.setPlayWhenReady(true);
        player.prepare(new HlsMediaSource(Uri.fromFile(playlist), null, null, null), true, false);
        // The timeline loads on another thread and is posted to the main looper, so each 20 ms
        // round idles it; after 250 rounds, about 5 s, the loop gives up and the assertion below
        // fails.
        for (int i = 0; i < 250 && player.getPlaybackState() != ExoPlayer.STATE_READY; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The 30 s playlist length, in milliseconds, as a string.
        assertEquals("30000", stateMachine.getPlayerTags(0, -1, -1).get(ContextKeys.VIDEO_LENGTH.getParamKey()));

        // a seek bar drag from 12 s to 20 s reports both ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // idleFor advanced the clock 12 s while ready and playing, so the drag starts at 12000 ms.
        analytics.getmSeekListener().onStartTrackingTouch(null);
        // The seek happens between touch start and touch stop, as a drag on the seek bar would.
        player.seekTo(20000);
        analytics.getmSeekListener().onStopTrackingTouch(null);
        assertEquals("12000", seekTags.get(ContextKeys.START_TIME_POSITION.getParamKey()));
        assertEquals("20000", seekTags.get(ContextKeys.END_TIME_POSITION.getParamKey()));

        // This pause and resume yield handlePause and then handleResume.
        player.setPlayWhenReady(false);
        player.setPlayWhenReady(true);
        assertEquals("playing", stateMachine.getCurrentPlayState());
        // From 20 s, 11 more seconds pass the 30 s length, so the scheduled end of media fires and
        // the state machine reads idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("idle", stateMachine.getCurrentPlayState());
        // The whole sequence: one buffer start/end pair from preparing, no buffering around the
        // seek, and no call after the end.
        assertEquals(Arrays.asList("handleBufferStart", "handleBufferEnd", "handlePlayStart",
                "handleSeek", "handlePause", "handleResume"), calls);
        // Clears the player's listeners and pending callbacks, so nothing reaches the shared state
        // machine afterwards.
        player.release();
    }
}
