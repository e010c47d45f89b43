// Stand-in for FragmentAnimations' MoveAnimation: not served by a registry reachable here.
// A slide in or out in the given direction, by the parent's width or height.
package com.labo.kaji.fragmentanimations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class MoveAnimation {

    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;
    public static final int LEFT = 4;

    /**
     * Entering comes from the side opposite the direction and stops in place; leaving starts in
     * place and goes out towards the direction.
     */
    public static Animation create(int direction, boolean enter, long duration) {
        float x = direction == RIGHT ? 1 : direction == LEFT ? -1 : 0;
        float y = direction == DOWN ? 1 : direction == UP ? -1 : 0;
        int p = Animation.RELATIVE_TO_PARENT;
        Animation animation = enter
                ? new TranslateAnimation(p, -x, p, 0, p, -y, p, 0)
                : new TranslateAnimation(p, 0, p, x, p, 0, p, y);
        animation.setDuration(duration);
        return animation;
    }
}
