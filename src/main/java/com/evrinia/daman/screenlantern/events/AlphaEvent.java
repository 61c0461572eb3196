/*
 * EventBus message; the service divides alphaValue by 100 for view alpha.
 */
package com.evrinia.daman.screenlantern.events;

public class AlphaEvent {
    public int alphaValue;

    public AlphaEvent(int alphaValue) {
        this.alphaValue = alphaValue;
    }
}
