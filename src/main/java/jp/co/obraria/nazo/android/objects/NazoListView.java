/*
 * A ListView subclass with no added behavior; its three constructors pass context, attributes and
 * default style straight to ListView, so it can be created from code or from layout XML.
 */
package jp.co.obraria.nazo.android.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NazoListView extends ListView {

	public NazoListView(Context context) {
		super(context);
	}

	public NazoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NazoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
