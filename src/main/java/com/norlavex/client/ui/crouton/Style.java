/*
 * Holds the colours of a Crouton bar, set through Builder and fixed once built; Crouton.show reads
 * the package-private fields directly.
 */
package com.norlavex.client.ui.crouton;

import android.graphics.Color;

/**
 * Look of a Crouton: background colour and text shadow. Text is white.
 */
public class Style {
    final int backgroundColorValue;
    final float textShadowDx;
    final float textShadowDy;
    final float textShadowRadius;

    /**
     * The values are primitives copied from the builder, so later builder calls do not change a
     * built Style.
     */
    private Style(Builder builder) {
        backgroundColorValue = builder.backgroundColorValue;
        textShadowDx = builder.textShadowDx;
        textShadowDy = builder.textShadowDy;
        textShadowRadius = builder.textShadowRadius;
    }

    public static class Builder {
        /**
         * Without setter calls, a style has a dark grey background and every shadow value at 0.
         */
        private int backgroundColorValue = Color.DKGRAY;
        private float textShadowDx;
        private float textShadowDy;
        private float textShadowRadius;

        public Builder setBackgroundColorValue(int backgroundColorValue) {
            this.backgroundColorValue = backgroundColorValue;
            return this;
        }

        /**
         * Offsets in pixels, passed to TextView.setShadowLayer as dx and dy.
         */
        public Builder setTextShadowDx(float textShadowDx) {
            this.textShadowDx = textShadowDx;
            return this;
        }

        public Builder setTextShadowDy(float textShadowDy) {
            this.textShadowDy = textShadowDy;
            return this;
        }

        /**
         * 0 means no shadow.
         */
        public Builder setTextShadowRadius(float textShadowRadius) {
            this.textShadowRadius = textShadowRadius;
            return this;
        }

        public Style build() {
            return new Style(this);
        }
    }
}
