package com.valdevia.android.pag.api;

/**
 * Events of a PAG animation, from the view that plays it.
 */
public interface IPagAnimationListener {

    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationCancel();

    void onAnimationRepeat();

    void onAnimationUpdate();
}
