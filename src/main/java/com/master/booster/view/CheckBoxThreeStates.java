/*
 * A PreToggleCheckBox subclass that can read two drawables from the CheckBoxThreeStates styleable
 * and keeps a mixed flag that any explicit setChecked call clears. Only the constructors that take
 * attributes call readAttributes; the one that takes just a context leaves both drawables null.
 */
package com.master.booster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.intelligent.speedy.master.app.R;
import com.master.booster.ui2.PreToggleCheckBox;

public class CheckBoxThreeStates extends PreToggleCheckBox {

	private Drawable firstDrawable;
	private Drawable secondDrawable;
	private Drawable currentDrawable;
	private boolean mixed = false;

	public CheckBoxThreeStates(Context context) {
		super(context);
		currentDrawable = null;
	}

	public CheckBoxThreeStates(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentDrawable = null;
		readAttributes(context, attrs);
	}

	public CheckBoxThreeStates(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		currentDrawable = null;
	}

	/**
	 * With null attrs nothing is read. getIndex visits only the attributes actually given in XML
	 * or a style, so an omitted drawable keeps its field null.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxThreeStates);
			int count = a.getIndexCount();
			
			for (int i = 0; i < count; i++) {
				int at = a.getIndex(i);
				if (at == R.styleable.CheckBoxThreeStates_firstDrawable) {
					firstDrawable = a.getDrawable(at);
				} else if (at == R.styleable.CheckBoxThreeStates_secondDrawable) {
					secondDrawable = a.getDrawable(at);
				}
			}
			// Returns the TypedArray to the framework, so it must not be read after this call.
			a.recycle();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// Cleared before the super call, so the box leaves the mixed state whenever checked is set
		// explicitly, whether true or false.
		mixed = false;
		super.setChecked(checked);
	}
}
