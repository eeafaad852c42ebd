/*
 * Immutable menu item pairing an int index with its text; MenuItemList creates it and substitutes
 * a placeholder when the text is null.
 */
package app.menu.items;

public final class IndexedText implements MenuItem2 {
    private final int index;

    private final String text;

    IndexedText(int i, String str) {
        this.index = i;
        this.text = str;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getText() {
        return this.text;
    }
}
