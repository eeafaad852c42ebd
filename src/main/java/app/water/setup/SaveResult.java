/*
 * Enumerates the outcomes of a save: failed, unchanged or changed. It defines no codes, only
 * ordinals.
 */
package app.water.setup;

public enum SaveResult
{
    svFailed, svUnchanged, svChanged;
}
