/*
 * Pairs a scene index with its display name as a plain holder for wall scene lists.
 */
package android.hikvision.padsdk;

public class JNIWallScene {

    public JNIWallScene(){}

    public JNIWallScene(int sceneIdx, String sceneName){
        this.sceneIdx = sceneIdx;
        this.sceneName = sceneName;
    }
    //场景索引
    public int sceneIdx;
    //场景名字
    public String sceneName;

    @Override
    public String toString() {
        // Ends with a newline, so printing several scenes one after another puts each on its own
        // line.
        return "JNIWallScene{" +
                "sceneIdx=" + sceneIdx +
                ", sceneName='" + sceneName + '\'' +
                "}\n";
    }
}
