package com.valtarel.fenshen.ui.main;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The Lottie animation that plays on the main screen's list, held so that the list can stop it and
 * let it go when its view is destroyed (PluginListFragment).
 */
public class AnimationHolder {
    public static LottieAnimationView animationView;
}
