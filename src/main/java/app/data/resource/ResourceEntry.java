package app.data.resource;

/**
 * An object a screen keeps under a name while it is recreated, such as a running task or the
 * options it works on. The screen's ResourceRegistry holds it.
 */
public interface ResourceEntry {
}
