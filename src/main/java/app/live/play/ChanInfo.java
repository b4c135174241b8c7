/*
 * Holds one channel's window index, channel index, name, code, type and status as public fields,
 * filled directly or by the constructor.
 */
package app.live.play;

public class ChanInfo {
    public int winIndex;
    public int chanIndex;
    public String  chanName;
    public String  chanCode;
    public int type;
    public int status;


    public ChanInfo(){}

    public ChanInfo(int win,int chan,String name,String chanCode,int type,int status){
        winIndex=win;
        chanIndex=chan;
        chanName=name;
        this.chanCode=chanCode;
        this.type=type;
        this.status=status;
    }
}
