package lanvivan.processor;

import java.util.List;

import lanvivan.vast.model.VASTMediaFile;

/**
 * Stand-in for the VAST library's media picker (not served by any registry here): chooses the
 * media file to play from those a VAST ad offers.
 */
public interface VASTMediaPicker {

    /** Returns the file to play, or null when none suits. */
    VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles);
}
