/*
 * Collects view/action pairs and passes each to its view's post only when runPending is called, in
 * the order they were added. Entries with a null view or action are dropped without running.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewPoster {

    private List<PendingPost> pendingPosts = null;

    private final static class PendingPost {

        private final View view;
        private final Runnable action;

        private PendingPost (View view, Runnable action) {
            super();

            this.view = view;
            this.action = action;
        }

        private final void run () {
            if (view != null && action != null) {
                view.post(action);
            }
        }
    }

    public final void post(View view, Runnable action) {
        if (pendingPosts == null) {
            pendingPosts = new ArrayList<PendingPost>();
        }

        pendingPosts.add(new PendingPost(view, action));
    }

    public final void runPending() {
        if (pendingPosts != null) {
            // Each entry is removed after it is posted, so a later runPending call does not post
            // it again.
            while (pendingPosts.size() > 0) {
                pendingPosts.get(0).run();

                pendingPosts.remove(0);
            }
        }
    }
}
