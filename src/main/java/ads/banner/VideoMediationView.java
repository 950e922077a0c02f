package ads.banner;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import com.elmelia.ads.lw.AbstractVideoAdsView;
import com.elmelia.ads.lw.ChocolateLogger;
import com.elmelia.ads.lw.LVDOAdUtil;

/**
 * Wraps one VideoView and registers itself as its completion, error, prepared and click listener,
 * so every playback event passes through this class before reaching the inherited fields.
 */
public class VideoMediationView extends AbstractVideoAdsView
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener {
    public VideoView videoView;
    // 999 means no volume has been saved yet
    public float savedVolume = 999;

    public VideoMediationView(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public void prepare() {
        // The VideoView prepares its player by itself once the data source is set.
    }

    @Override
    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    // Mutes the music stream; before Android M the current volume is saved first.
    @Override
    public void mute() {
        try {
            AudioManager audio = (AudioManager) videoView.getContext().getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                // Only the pre-M branch records the level, because only that branch gives unmute()
                // something to restore. On M and later nothing is saved, and unmuting relies on
                // ADJUST_UNMUTE.
                savedVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            }
        } catch (Throwable throwable) {
            // Any failure here, including one from the audio service itself, is only logged, so
            // muting is best effort and never throws to the caller.
            ChocolateLogger.e("VideoAdsViewImpl", "mute failed: " + throwable);
        }

    }

    // Unmutes the music stream; before Android M the saved volume is restored.
    @Override
    public void unmute() {
        try {
            AudioManager audio = (AudioManager) videoView.getContext().getSystemService(Context.AUDIO_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                // If mute() never ran on a pre-M device, savedVolume is still 999 and the volume is
                // left as it is.
                if (savedVolume != 999) {
                    // savedVolume came from an int stream level, so this cast gives back the same
                    // value.
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (savedVolume), 0);
                }
            }
        } catch (Throwable throwable) {
            ChocolateLogger.e("VideoAdsViewImpl", "unmute failed: " + throwable);
        }

    }

    @Override
    public void onClick(View view) {
        clickListener.onClick(view);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        completionListener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The what and extra codes are dropped. If this returns false, MediaPlayer also calls
        // onCompletion.
        return errorListener.onError(new Exception("Some Video Exception"));
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        preparedListener.onPrepared();
    }

    @Override
    public void seekTo(long position) {
        // seekTo takes int milliseconds, so positions beyond Integer.MAX_VALUE wrap when cast.
        videoView.seekTo((int) position);
    }

    @Override
    public void setDataSource(String dataSource) {
        // Playback goes through the proxy URL made for dataSource, not through dataSource itself.
        String uri = LVDOAdUtil.getProxy(videoView.getContext()).getProxyUrl(dataSource);
        videoView.setVideoURI(Uri.parse(uri));
    }

}
