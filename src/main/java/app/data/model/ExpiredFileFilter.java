/*
 * Abstract FileFilter with no members; subclasses supply accept.
 */
package app.data.model;

import java.io.FileFilter;

abstract class ExpiredFileFilter implements FileFilter {
}
