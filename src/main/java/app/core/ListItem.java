package app.core;

import android.net.Uri;

/**
 * A row of a list: a title, an image and the value it stands for.
 */
public class ListItem<Value> {

    private String title = null;
    private Uri imageUri = null;
    private Value value = null;

    public ListItem() {
        super();
    }

    public final void setTitle( String title ) {
        this.title = title;
    }

    public final Uri getImageUri() {
        return this.imageUri;
    }

    public final void setImageUri( Uri imageUri ) {
        this.imageUri = imageUri;
    }

    public final void setValue( Value value ) {
        this.value = value;
    }
}
