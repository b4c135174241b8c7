/*
 * Pairs one native tvms wall object with a list of native dlp objects. Both are created empty
 * along with the session.
 */
package app.model;

import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallTvms;

import java.util.ArrayList;

public class WallSession {
    public JNIWallTvms tvms = new JNIWallTvms();
    public ArrayList<JNIWallDlp> dlps = new ArrayList<>();
}
