package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A HeaderFooterRecyclerView that lays out its rows in a vertical list.
 */
public class CsRecyclerViewLinear extends HeaderFooterRecyclerView {

	public CsRecyclerViewLinear(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
	}
}
