/*
 * EventBus message; the service maps brightness to a black dimming colour.
 */
package com.evrinia.daman.screenlantern.events;

public class BrightnessEvent {
    public int brightness;

    public BrightnessEvent(int brightness) {
        this.brightness = brightness;
    }
}
