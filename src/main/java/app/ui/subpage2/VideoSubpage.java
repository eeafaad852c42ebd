package app.ui.subpage2;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import app.data.model.FileUtils;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

/**
 * A subpage playing a video.
 */
public final class VideoSubpage extends BaseSubpage {

	private final String videoPath;

	/**
	 * Creates a new instance of VideoSubpage.
	 */
	public VideoSubpage(final UiSubpageActivity activity, final String path) {
		// Video subpages are not resumable.
		super(activity);
		this.videoPath = path;
	}

	@Override
	protected final void onPrepareView() {
		super.onPrepareView();
		final VideoView videoView = findVideoView(ViewIds.Da);
		// A new media controller is created and attached each time the view is prepared.
		final MediaController controller = new MediaController(this.getActivity());
		videoView.setMediaController(controller);
		// The stored path is the app's resource link, android.resource://<package>/<id>; its id is
		// resolved to a playable URI.
		final Uri uri = FileUtils.getResourceUri(getContext(), FileUtils.parseResourceId(getContext(), this.videoPath));
		videoView.setVideoURI(uri);
		// Playback starts again on every prepare.
		videoView.start();
	}

	@Override
	protected final int getTitleResId() {
		return 0;
	}

	@Override
	protected final boolean requiresLogin() {
		return false;
	}

	@Override
	protected final void loadContent() {
	}

	@Override
	public final boolean isHeaderVisible() {
		return false;
	}

	@Override
	protected final void setupContent() {
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.b0;
	}

}
