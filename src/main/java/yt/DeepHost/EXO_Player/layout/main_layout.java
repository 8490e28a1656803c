/*
 * Builds a full-width LinearLayout that holds one PlayerView, and keeps both in static fields so
 * other code and tests can reach the latest pair. Each call replaces both fields with new views;
 * the player's WRAP_CONTENT height lets PlayerView's 16:9 rule decide.
 */
package yt.DeepHost.EXO_Player.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import yt.DeepHost.EXO_Player.exo.PlayerView;

public class main_layout {
	public static PlayerView player;
	public static LinearLayout lLayoutYoutube;

	public static View main_layout(Context context) {
		lLayoutYoutube = new LinearLayout(context);
		lLayoutYoutube.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		player = new PlayerView(context);
		player.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lLayoutYoutube.addView(player);
		return lLayoutYoutube;
	}
}
