/*
 * Converts dp to pixels by screen density with rounding: at density 2.75, 10 dp gives 27.5, which
 * rounds to 28 px.
 */
package yt.DeepHost.EXO_Player.layout;

import android.content.Context;

public class design_size {
	private final float density;

	public design_size(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int getPixels(int dp) {
		return Math.round(dp * density);
	}
}
