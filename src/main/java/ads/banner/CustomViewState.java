package ads.banner;

/** The playback state of an AppLovin native video view, kept apart from the view so that it can be restored. */
public class CustomViewState {

    public enum MuteState {
        MUTED,
        UNMUTED,
        UNSPECIFIED
    }

    private boolean replay;
    private boolean restoreNeeded;
    private MuteState muteState = MuteState.UNSPECIFIED;
    private boolean trackingStarted;
    /** True until the end of the first play has been tracked. */
    private boolean firstPlay = true;
    private boolean autoplayEnabled = true;
    private int lastPosition;
    private boolean completed;

    public boolean isReplay() {
        return replay;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public boolean isRestoreNeeded() {
        return restoreNeeded;
    }

    public void setRestoreNeeded(boolean restoreNeeded) {
        this.restoreNeeded = restoreNeeded;
    }

    public MuteState getMuteState() {
        return muteState;
    }

    public void setMuteState(MuteState muteState) {
        this.muteState = muteState;
    }

    public boolean isTrackingStarted() {
        return trackingStarted;
    }

    public void setTrackingStarted(boolean trackingStarted) {
        this.trackingStarted = trackingStarted;
    }

    /** Whether the video end being tracked is that of the first play. */
    public boolean getTrackingPercent() {
        return firstPlay;
    }

    /** A video end is pending until it is tracked; once tracked, later ends are replays. */
    public void setTrackingPending(boolean trackingPending) {
        if (!trackingPending) {
            firstPlay = false;
        }
    }

    public boolean isAutoplayEnabled() {
        return autoplayEnabled;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
