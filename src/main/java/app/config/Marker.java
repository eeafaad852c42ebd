/*
 * Empty class with a package-private constructor and no members.
 */
package app.config;

class Marker {
    Marker() {
    }
}
