package com.norlavex.client.ui.crouton;

/**
 * Called by a Crouton as its view is shown and then taken down.
 */
public interface LifecycleCallback {
    /**
     * It is ok to animateOut the {@link Crouton} View now
     */
    public void onDisplayed();

    /**
     * It is ok to remove the {@link Crouton} View
     */
    public void onRemoved();
}
