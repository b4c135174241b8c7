/*
 * Copies a native wall scene's index and name into a plain object, with the enabled flag supplied
 * by the caller.
 */
package app.model.win;

import android.hikvision.padsdk.JNIWallScene;

/**
 * Info about scene.
 */
public class SceneInfo {

    public int sceneIdx;
    public String sceneName;
    public boolean enabled;

    public SceneInfo() {
    }

    public SceneInfo(JNIWallScene scene, boolean enabled) {
        sceneIdx = scene.sceneIdx;
        sceneName = scene.sceneName;
        this.enabled = enabled;
    }
}
