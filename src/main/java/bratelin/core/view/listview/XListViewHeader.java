/*
 * A pull-to-refresh header whose inflated container starts at height 0 and is resized by
 * setVisiableHeight to reveal it. setState switches between an arrow and a progress bar and sets
 * the matching hint text. It keeps the last state so that the rotate animations run only on real
 * transitions. State 0 is the pull hint, 1 is the release hint with the arrow turned up, and 2 is
 * refreshing with the progress bar shown. Callers drive the header by changing its height during a
 * drag and setting the state as thresholds are crossed.
 */
package bratelin.core.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bratelin.core.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ImageView arrowImage;// 箭头
    private ProgressBar progressBar;//进度加载
    private TextView hintText;
    /**
     * This tracks the last applied state; it starts at 0, so a first call with 0 does nothing.
     */
    private int state = 0;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    /**
     * Both arrow rotations last this many milliseconds.
     */
    private final int animationDuration = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The container is added with height 0, so the header is invisible until setVisiableHeight
        // grows it.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(container, lp);
        // Bottom gravity keeps the container pinned to the header's lower edge, next to the list
        // content.
        setGravity(Gravity.BOTTOM);

        // These lookups search this layout's descendants, which include the container's children
        // only because the container was added above.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // The arrow turns from 0 to -180 degrees about its own centre, and setFillAfter keeps it
        // turned when the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(animationDuration);
        rotateUpAnimation.setFillAfter(true);
        // This is the reverse turn, from -180 back to 0, used when leaving the release state.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(animationDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    /**
     * getHeight reports the size from the last layout pass, so it can lag behind a value just
     * passed to setVisiableHeight.
     */
    public int getVisiableHeight() {
        return container.getHeight();

    }

    public void setState(int state) {
        // Repeating the current state returns at once, so an animation is not restarted on every
        // drag event.
        if (state == this.state) return;
        if (state == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        // The previous state decides which animation runs. For 1 to 0 the arrow rotates back down,
        // for 2 to 0 any leftover rotation is cleared, and for 0 or 2 to 1 the arrow rotates up.
        switch (state) {
            case 0:
                if (this.state == 1) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (this.state == 2) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.pull_to_refresh_release_label);
                }
                break;
            case 2:
                hintText.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
        }

        // The state is stored only after the switch, because the cases above compare against the
        // old value.
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0; for example, -15 collapses the header fully.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

}
