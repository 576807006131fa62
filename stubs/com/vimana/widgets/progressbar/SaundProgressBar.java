// Stand-in for com.vimana.widgets.progressbar.SaundProgressBar (an unpublished ProgressBar subclass
// with a custom look). The app only uses inherited ProgressBar members and sets its progress, so
// this is a plain ProgressBar, horizontal (determinate) unless a style says otherwise.
package com.vimana.widgets.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context) {
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
