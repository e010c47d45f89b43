// Stand-in for HTextView's RainbowTextView: not served by a registry reachable here. A plain
// TextView, without the rainbow.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
