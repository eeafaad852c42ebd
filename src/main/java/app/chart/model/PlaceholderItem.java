/*
 * Empty package-private class declaring no fields, constructors or methods.
 */
package app.chart.model;

class PlaceholderItem {
}
