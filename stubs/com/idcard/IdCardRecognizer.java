// Stand-in for an on-device ID-card recognition SDK (outside code that no served package
// provides). It does not read the picture: the name and id number come from the system
// properties idcard.name / idcard.id, with the defaults below.
package com.idcard;

public class IdCardRecognizer {
    public String name;
    public String id;

    /** Reads a card from a JPEG picture. */
    public static IdCardRecognizer recognize(byte[] jpeg) {
        IdCardRecognizer r = new IdCardRecognizer();
        r.name = System.getProperty("idcard.name", "张三");
        r.id = System.getProperty("idcard.id", "110101199003078515");
        return r;
    }
}
