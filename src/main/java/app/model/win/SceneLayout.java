/*
 * Holds a device configuration and a list of window slots, both created empty by the constructor
 * so neither is null.
 */
package app.model.win;

import app.wall.model.Device;

import java.util.ArrayList;

/**
 * Scene layout.
 */
public class SceneLayout {

    public Device config;
    public ArrayList<WinSlot> slots;

    public SceneLayout() {
        config = new Device();
        slots = new ArrayList<>();
    }

}
