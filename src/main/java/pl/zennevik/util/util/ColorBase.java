/*
 * Derives colours for the pressed, selected, disabled and text states from one base colour,
 * keeping only its hue, and builds them into a StateListDrawable for view backgrounds.
 * getGlobalInstance creates one shared instance on first use. appendToView reads that instance
 * directly, so getGlobalInstance must run before appendToView is called.
 */
package pl.zennevik.util.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import pl.zennevik.util.R;

public class ColorBase {
	public static ColorBase globalStyle = null;

	int pressed;
	int disabled;
	int selected;
	int def = Color.WHITE;
	int text;
	int baseColor;
	Context ctx;

	public ColorBase(Context ctx) {
		baseColor = Util.getColor(ctx, R.color.file_select_file_color);
		setColorBase(baseColor);
	}

	/**
	 * @param ctx       context to load colors
	 * @param colorBase color nase
	 */
	public ColorBase(Context ctx, int colorBase) {
		setColorBase(colorBase);
	}

	public static ColorBase getGlobalInstance(Context ctx) {
		if (globalStyle == null)
			globalStyle = new ColorBase(ctx);

		return globalStyle;
	}

	/**
	 * @param czyRozni Czy ma roznic sie od koloru bazowego czy nie
	 * @return
	 */
	public StateListDrawable getSelector(boolean czyRozni) {
		// Order matters: the drawable uses the first added state set that matches, so pressed wins
		// over disabled and selected, and the empty set must come last as the fallback.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[]{android.R.attr.state_pressed},
		    new ColorDrawable(pressed));
		stateDrawable.addState(new int[]{-android.R.attr.state_enabled},
		    new ColorDrawable(disabled));
		stateDrawable.addState(new int[]{android.R.attr.state_selected},
		    new ColorDrawable(selected));
		stateDrawable.addState(new int[]{},
		    new ColorDrawable(czyRozni ? baseColor : def));
		return stateDrawable;
	}

	public int getTextColor() {
		return text;
	}

	public void setColorBase(int base) {
		createColors(base);
	}

	private void createColors(int bazowy) {
		baseColor = bazowy;
		float[] hsv = new float[3];
		Color.colorToHSV(bazowy, hsv);
		// Saturation and value are overwritten, so only the base hue reaches the results; disabled
		// thus gets saturation 0.23 / 3 ≈ 0.077 and value 1 - 0.73 / 4 ≈ 0.8175.
		hsv[1] = 0.23f;
		hsv[2] = 0.73f;
		pressed =
		    Color.HSVToColor(new float[]{hsv[0], 0.1f, 0.8f});
		selected = Color.HSVToColor(new float[]{hsv[0], 0.5f, 0.6f});
		disabled =
		    Color.HSVToColor(new float[]{hsv[0], hsv[1] / 3f, 1 - hsv[2] / 4f});
		text = Color.HSVToColor(new float[]{hsv[0], 0.35f, 0.4f});

	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public static void appendToView(View view, boolean changeBase) {
		view.setBackgroundDrawable(globalStyle.getSelector(changeBase));
		if (view instanceof TextView) {
			((TextView)view).setTextColor(globalStyle.text);
		}
	}
}
