/*
 * Stand-in for Nokia's Sound (com.nokia.mid.sound). The speaker is a device, so this keeps the
 * tune and its state and only writes a line when it plays.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    // 1 while stopped, 0 while playing
    private int state = 1;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public void play(int loop) {
        state = 0;
        System.out.println("Muzik caliyor: " + data.length + " bayt");
    }

    public void stop() {
        state = 1;
    }

    public void setGain(int gain) {
    }
}
