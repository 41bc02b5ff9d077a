/*
 * Holds exactly one of a view Animation or an Animator, leaving the other field null. Each
 * constructor assigns both final fields first and then throws IllegalStateException if its
 * argument is null.
 */
package app.core;

import android.animation.Animator;
import android.view.animation.Animation;

public class AnimationHolder {
    public final Animator animator;
    public final Animation animation;

    public AnimationHolder(Animation anim) {
        this.animation = anim;
        this.animator = null;

        if (anim == null) {
            throw new IllegalStateException("Animation cannot be null");
        }
    }

    public AnimationHolder(Animator anim) {
        this.animation = null;
        this.animator = anim;

        if (anim == null) {
            throw new IllegalStateException("Animator cannot be null");
        }
    }
}
