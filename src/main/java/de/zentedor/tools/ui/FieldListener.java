package de.zentedor.tools.ui;

/**
 * Owner of the views created for form fields; handed to {@link app.form.fields.FieldView#create}.
 */
public interface FieldListener {
}
