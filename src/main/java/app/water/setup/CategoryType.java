/*
 * Lists the setup categories, from general through dosing, each tied to its label string id. getId
 * returns that string id, so a category is identified by its label resource rather than by a
 * separate code.
 */
package app.water.setup;

import app.resources.ids.StringIds;
import app.model.Identified;

public enum CategoryType implements Identified
{
    stGeneral(StringIds.categoryGeneral),
    stLeakage(StringIds.categoryLeakage),
    stWaterTreatment(StringIds.categoryWaterTreatment),
    stDevice(StringIds.categoryDevice),
    stNetwork(StringIds.categoryNetwork),
    stFilling(StringIds.categoryFilling),
    stDosing(StringIds.categoryDosing);

    private final int labelRes;

    CategoryType(final int labelRes)
    {
        this.labelRes = labelRes;
    }

    @Override
    public final int getId()
    {
        return labelRes;
    }
}
