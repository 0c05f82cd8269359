package com.pelnotra.musicana.pro.views.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The tab swipe animations offered in AppearanceSettings, by the same index: 1 accordion,
 * 2 foreground to background, 3 rotate up, 4 draw from back, 5 zoom out slide (0 is none and
 * needs no transformer). position is -1 for the page left of the screen, 0 centred, 1 right.
 */
class TabSwipeTransformer implements ViewPager.PageTransformer {

    private final int animation;

    TabSwipeTransformer(int animation) {
        this.animation = animation;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float width = page.getWidth();
        float height = page.getHeight();
        if (position < -1 || position > 1) {
            return;
        }
        if (animation == 1) {
            page.setPivotX(position < 0 ? 0 : width);
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        } else if (animation == 2) {
            float scale = position > 0 ? 1f : 1f + position;
            page.setPivotX(width * 0.5f);
            page.setPivotY(height * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
        } else if (animation == 3) {
            page.setPivotX(width * 0.5f);
            page.setPivotY(0f);
            page.setRotation(-15f * position);
        } else if (animation == 4) {
            float scale = position < 0 ? 1f : 1f - position;
            page.setPivotX(width * 0.5f);
            page.setPivotY(height * 0.5f);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX(position < 0 ? width * position : -width * position * 0.25f);
        } else if (animation == 5) {
            float scale = Math.max(0.85f, 1f - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(0.5f + (scale - 0.85f) / 0.15f * 0.5f);
        }
    }
}
