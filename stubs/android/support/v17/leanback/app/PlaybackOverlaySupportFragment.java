package android.support.v17.leanback.app;

/**
 * Stand-in for leanback's PlaybackOverlaySupportFragment, which leanback dropped before the only
 * version served here (androidx.leanback 1.0.0, relocated): the served PlaybackSupportFragment does
 * the work (adapter, item listeners, fading, tickle, background type); this adds the rows fragment
 * getter the old class had.
 */
public class PlaybackOverlaySupportFragment extends PlaybackSupportFragment {

    public RowsSupportFragment getRowsSupportFragment() {
        return mRowsSupportFragment;
    }
}
