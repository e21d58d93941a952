/*
 * Static view helpers. setCorner builds a rounded GradientDrawable background. setKeyboardState
 * shows or hides the soft keyboard for a view. The size setters change layout params in pixels,
 * creating params when the view has none. getViewHeight reads a fixed height or measures the view.
 * setViewMargin lets callers change only some margins.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

	/** Rounded background: stroke of strokeWidth px in strokeColor (none if null), filled with fillColor (none if null). */
	public static void setCorner(View view, int strokeWidth, int radius, String strokeColor, String fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(radius);
		if (strokeColor != null) {
			// parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on other text.
			drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
		}
		// With no fill, the shape is transparent, so only the stroke is visible.
		drawable.setColor(fillColor == null ? Color.TRANSPARENT : Color.parseColor(fillColor));
		view.setBackground(drawable);
	}

	public static void setKeyboardState(View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Showing takes focus first, because the keyboard attaches to the focused view.
		if (show) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private static ViewGroup.LayoutParams params(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view with no params yet gets MATCH_PARENT width and WRAP_CONTENT height, so the
		// dimension a setter leaves alone takes those values.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	public static void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams lp = params(view);
		// Values are in pixels; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are also accepted.
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public static void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams lp = params(view);
		lp.width = width;
		view.setLayoutParams(lp);
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams lp = params(view);
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	/** Height from the layout params when fixed, else the measured height. */
	public static int getViewHeight(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Only a fixed pixel height is positive; MATCH_PARENT and WRAP_CONTENT are negative and
		// fall through to measuring.
		if (lp != null && lp.height > 0) {
			return lp.height;
		}
		// UNSPECIFIED in both directions measures the view's natural size with no limit from a
		// parent.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	/** Margins in px as left, top, right, bottom; -1 keeps a margin as it is. */
	public static void setViewMargin(View view, int left, int top, int right, int bottom) {
		// The view must already have params, and they must be MarginLayoutParams, or this cast
		// fails.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// Example: (-1, 20, -1, -1) changes only the top margin to 20 and keeps the other three.
		lp.setMargins(left < 0 ? lp.leftMargin : left, top < 0 ? lp.topMargin : top,
				right < 0 ? lp.rightMargin : right, bottom < 0 ? lp.bottomMargin : bottom);
		view.setLayoutParams(lp);
	}
}
