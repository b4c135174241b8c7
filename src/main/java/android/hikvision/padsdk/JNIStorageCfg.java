/*
 * Carries a storage configuration between Java and native code as a plain holder. An integer mode
 * picks one of the four options listed on the mode field, and the folder, file name, FTP address
 * and credentials sit alongside it. Nothing here checks that the strings match the chosen mode.
 */
package android.hikvision.padsdk;

public class JNIStorageCfg {
    /*
    *    0    关闭
    *
    *       1    本机
    *
    *       2    本机ftp
    *
    *       3    ftp
    *
    */
    public int mode;
    /*
     *       本机存储文件夹
     */
    public String dir;
    /*
    *       所用文件名
    */
    public String fileName;
    /*
    *       ftp ip地址
    */
    public String ftpIp;
    /*
    *       用户名
    */
    public String user;
    /*
    *       密码
    */
    public String pwd;

    public JNIStorageCfg() {
    }

    /**
     * Arguments are copied into the fields in their declaration order. The no-argument constructor
     * leaves mode 0 and every string null.
     */
    public JNIStorageCfg(int mode, String dir, String fileName, String ftpIp, String user, String pwd) {
        this.mode = mode;
        this.dir = dir;
        this.fileName = fileName;
        this.ftpIp = ftpIp;
        this.user = user;
        this.pwd = pwd;
    }
    @Override
    public String toString() {
        return "";
    }
}
