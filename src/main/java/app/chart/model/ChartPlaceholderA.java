/*
 * Declares an empty package-private class with no members.
 */
package app.chart.model;

class ChartPlaceholderA {
}
