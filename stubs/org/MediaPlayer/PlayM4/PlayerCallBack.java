package org.MediaPlayer.PlayM4;

/**
 * Stand-in for the PlayM4 player SDK's callback types (the decoder library can't be had here):
 * only the callbacks the app registers with Player.
 */
public class PlayerCallBack {
    public interface PlayerDecodeCB {
        void onDecode(int port, byte[] data, int size, int width, int height, int stamp, int type, int reserved);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int size);
    }
}
