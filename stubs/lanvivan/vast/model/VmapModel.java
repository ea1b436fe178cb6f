package lanvivan.vast.model;

/**
 * Stand-in for the VAST library's VMAP model (not served by any registry here): only the log tag
 * AdPlugin uses.
 */
public final class VmapModel {

    public static final String TAG = "VmapModel";

    private VmapModel() {
    }
}
