/*
 * Holds three mutable static ints shared by the whole app, starting at 1, 1 and 0, plus two
 * stateless helpers: mapState permutes states 1 to 4 and getSubCode keeps a code's last two
 * digits.
 */
package com.hikvision.keyboards.app;

public class ModeConstants {

    public static int primaryState = 1;

    public static int secondaryState = 1;

    public static int currentState = 0;

    /**
     * Sends 1 to 3, 2 to 1, 3 to 4 and 4 to 2; any other input, including 0, gives 0.
     */
    public static int mapState(int state) {
        switch (state) {
            case 1:
                return 3;
            case 2:
                return 1;
            case 3:
                return 4;
            case 4:
                return 2;
            default:
                return 0;

        }
    }

    /**
     * Uses Java's remainder, so 4401 gives 1, and a negative code keeps its sign, so -3 gives -3.
     */
    public static int getSubCode(int code) {
        return code % 100;
    }
}
