/*
 * Describes one resource that can be shown on the wall, with type, bCasCade, name, code and kbCode
 * fields. One constructor sets all five fields and the other sets only kbCode, code and name.
 * toString prints every field.
 */
package android.hikvision.padsdk;

public class JNIWallResource {

    public int type;
    public int bCasCade;
    public String name;
    public String code;
    public int kbCode;

    public JNIWallResource() {
    }

    public JNIWallResource(int type, int bCasCade, String name, String code, int kbCode) {
        this.type = type;
        this.bCasCade = bCasCade;
        this.name = name;
        this.code = code;
        this.kbCode = kbCode;
    }

    /**
     * Takes kbCode first and name last, the reverse of the five-argument constructor's order for
     * these three. type and bCasCade stay 0.
     */
    public JNIWallResource(int kbCode, String code, String name){
        this.code = code;
        this.name = name;
        this.kbCode = kbCode;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null name prints as name='null'.
        return "JNIWallResource{" +
                "type=" + type +
                ", bCasCade=" + bCasCade +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", kbCode=" + kbCode +
                '}';
    }
}
