package com.norlavex.client.ui.crouton;

/**
 * How long a Crouton stays on screen.
 */
public class Configuration {
    private static final int DEFAULT_DURATION = 3000;

    final int durationInMilliseconds;

    private Configuration(Builder builder) {
        durationInMilliseconds = builder.durationInMilliseconds;
    }

    public static class Builder {
        private int durationInMilliseconds = DEFAULT_DURATION;

        /**
         * Milliseconds between sliding in and sliding out.
         */
        public Builder setDuration(int duration) {
            durationInMilliseconds = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
