/*
 * Inflates a replay and learn-more overlay into this LinearLayout and wires its two child areas to
 * click listeners. inflateLayout adds the child layout, then findViews looks up both areas and
 * bindClickListeners hands them the stored listener fields. The fields are read only at binding,
 * so both setters must be called before inflateLayout; setting one afterwards does not rebind it.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ApplovinCustomViewReplayOverlay extends LinearLayout {

    public LinearLayout replayLayout;
    public LinearLayout learnMoreLayout;

    public OnClickListener learnMoreClickListener;
    public OnClickListener replayClickListener;

    public ApplovinCustomViewReplayOverlay(Context context) {
        super(context);
    }

    public ApplovinCustomViewReplayOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplovinCustomViewReplayOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Initializes the view layout.
     */
    public void inflateLayout() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view as root makes the children findable by findViews, which runs
        // next.
        mInflater.inflate(com.elmelia.ads.lw.applovin.R.layout.customview_replay_overlay, this, true);

        findViews();
        bindClickListeners();
    }


    /**
     * Gets references to the child views of this layout.
     */
    public final void findViews() {
        replayLayout = (LinearLayout) findViewById(com.elmelia.ads.lw.applovin.R.id.overlay_replay_layout);
        learnMoreLayout = (LinearLayout) findViewById(com.elmelia.ads.lw.applovin.R.id.overlay_learn_more_layout);
    }

    /**
     * Binds click listeners to the child views of this layout.
     */
    public final void bindClickListeners() {
        // A listener field that is still null leaves its area without a click handler.
        replayLayout.setOnClickListener(replayClickListener);
        learnMoreLayout.setOnClickListener(learnMoreClickListener);
    }


    /**
     * Sets the click listener for the 'Learn More' button.
     */
    public void setLearnMoreClickListener(View.OnClickListener learnMoreClickListener) {
        this.learnMoreClickListener = learnMoreClickListener;
    }

    /**
     * Sets the click listener for the 'Replay' button.
     */
    public void setReplayClickListener(View.OnClickListener replayClickListener) {
        this.replayClickListener = replayClickListener;
    }
}
