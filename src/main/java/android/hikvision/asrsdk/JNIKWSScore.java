/*
 * Public-field holder for one keyword-spotting result: matched command word, match score, and
 * begin and end positions, as returned by recognizeWave.
 */
package android.hikvision.asrsdk;

public class JNIKWSScore {

    public JNIKWSScore(){}
    /** 命令词 **/
    public String keywords;
    /** 匹配度 **/
    public int score;
    /** 起始位置 **/
    public int begin;
    /** 结束位置 **/
    public int end;

    public JNIKWSScore(String keywords, int score, int begin, int end){
        this.keywords = keywords;
        this.score = score;
        this.begin = begin;
        this.end = end;
    }
}
