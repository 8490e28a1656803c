/*
 * A SeekBar with nothing added; PlayerView finds its progress control by tag and casts it to this
 * type.
 */
package yt.DeepHost.EXO_Player.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DefaultTimeBar extends SeekBar {
	public DefaultTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
