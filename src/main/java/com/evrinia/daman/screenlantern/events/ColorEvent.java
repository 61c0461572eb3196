/*
 * EventBus message; colorCode must be six hex digits, without '#'.
 */
package com.evrinia.daman.screenlantern.events;

public class ColorEvent {

    public String colorCode;

    public ColorEvent(String colorCode) {
        this.colorCode = colorCode;
    }

}
