package lanvivan.util;

import android.content.Context;

import java.util.List;

import lanvivan.processor.VASTMediaPicker;
import lanvivan.vast.model.VASTMediaFile;

/**
 * Stand-in for the VAST library's default media picker (not served by any registry here): of the
 * files a VideoView can play, it picks the one whose width is closest to the screen's.
 */
public class DefaultMediaPicker implements VASTMediaPicker {

    private static final String[] PLAYABLE_TYPES = {"video/mp4", "video/3gpp", "video/webm",
            "application/x-mpegurl", "application/vnd.apple.mpegurl"};

    private final int screenWidth;

    public DefaultMediaPicker(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles) {
        VASTMediaFile best = null;
        for (VASTMediaFile file : mediaFiles) {
            if (isPlayable(file.getType()) && (best == null
                    || Math.abs(file.getWidth() - screenWidth) < Math.abs(best.getWidth() - screenWidth))) {
                best = file;
            }
        }
        return best;
    }

    private static boolean isPlayable(String type) {
        for (String playable : PLAYABLE_TYPES) {
            if (playable.equalsIgnoreCase(type.trim())) {
                return true;
            }
        }
        return false;
    }
}
