package app.ui.subpage2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.core.StringUtils;
import app.resources.ids.TitleIds;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

/**
 * The links to the two report sheets: a list with the investigation sheet and the water-softening
 * sheet, each opening the start page of its sheet.
 */
public final class SubpageLinksScreen {

	private SubpageLinksScreen() {
	}

	public static final void start(final Context context) {
		final String[] links = {
				StringUtils.getString(context, TitleIds.REPORT_TITLE),
				StringUtils.getString(context, TitleIds.settings) };
		new AlertDialog.Builder(context)
				.setItems(links, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							UiSubpageActivity.openInvestigationSheet(context);
						else
							UiSubpageActivity.openWaterSofteningSheet(context);
					}
				})
				.show();
	}

}
