package app.core;

/**
 * An entry read from XML config with a title, a subtitle and the action it runs.
 */
public class TitledEntry<Action> {

    private String title = null;
    private String subtitle = null;
    private Action action = null;

    public TitledEntry() {
        super();
    }

    public final void setTitle( String title ) {
        this.title = title;
    }

    public final void setSubtitle( String subtitle ) {
        this.subtitle = subtitle;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    /** Sets the action the entry runs. */
    public final void register( Action action ) {
        this.action = action;
    }
}
