/*
 * Stand-in for Nokia's DeviceControl (com.nokia.mid.ui). The vibra motor is a device, so this
 * only writes a line that shows it would vibrate.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("Titresim: " + frequency + "% " + duration + " ms");
    }
}
