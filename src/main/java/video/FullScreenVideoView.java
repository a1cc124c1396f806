package video;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that fills the whole area it is laid out in, whatever the clip's own aspect ratio.
 * The clip's size, handed in once it is prepared, is only the wish for a side left unbounded.
 */
public class FullScreenVideoView extends VideoView {
	private int videoWidth;
	private int videoHeight;

	public FullScreenVideoView(Context context) {
		super(context);
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(videoWidth, widthMeasureSpec),
				getDefaultSize(videoHeight, heightMeasureSpec));
	}
}
