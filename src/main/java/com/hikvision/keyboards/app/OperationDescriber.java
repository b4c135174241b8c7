/*
 * Builds a short English label for an operation type, sometimes embedding the caller's data
 * string; no state is kept between calls.
 */
package com.hikvision.keyboards.app;

public class OperationDescriber {

    /**
     * Types 1, 2, 4, 5 and 21 return fixed labels and ignore data, while most others wrap data in
     * square brackets, so type 10 with "admin" gives "Add User[admin]". Types 22, 24 and 25 return
     * data unchanged, so a null data comes back as null, whereas the concatenating branches render
     * null as the text "null". Unknown types such as 3 or 17 return an empty string.
     */
    public static String describeOperation(int type, String data) {

        switch (type) {
            case 1:
                return "Excel";
            case 4:
                return "USB";
            case 5:
                return "Keyboard";
            case 2:
                return "Config";

            case 7:
                // Reassigning data changes only the local parameter; the caller's variable is
                // untouched.
                data = "Add CAMG[" + data + "]";
                return data;
            case 8:
                data = "Set CAMG[" + data + "]";
                return data;
            // No brackets are added here, so type 9 with "2" gives "Del CAMG2"; types 12, 14, 18,
            // 20 and 107 also append data directly.
            case 9:
                data = "Del CAMG" + data;
                return data;
            case 10:
                data = "Add User[" + data + "]";
                return data;
            case 11:
                data = "Set User[" + data + "]";
                return data;
            case 12:
                data = "Del User" + data;
                return data;
            case 13:
                data = "Time Mode[24][" + data + "]";
                return data;
            case 14:
                data = "Set INPUT" + data;
                return data;
            case 15:
                data = "Set DEV[" + data + "]";
                return data;
            case 16:
                data = "DEL DEV[" + data + "]";
                return data;
            case 18:
                data = "Create DEV" + data;
                return data;
            case 19:
                data = "ADD DEV[" + data + "]";
                return data;
            case 20:
                data = "Mult MON" + data;
                return data;
            case 21:
                return "Net Panel";
            case 22:
            case 24:
            case 25:
                return data;
            case 23:
                data = "Loop CAMG[" + data + "]";
                return data;
            case 26:
                data = "Network IP[" + data + "]";
                return data;

            // Codes 101 to 107 repeat labels of earlier types, but not always in the same form:
            // 101 brackets its data where type 12 does not, and 105 writes "DEL CAMG[...]" where
            // type 9 writes "Del CAMG" with no brackets.
            case 101:
                data = "Del User[" + data + "]";
                return data;  // Delete User
            case 102:
                data = "DEL DEV[" + data + "]";
                return data;
            case 103:
                data = "Add CAMG[" + data + "]";
                return data; // Add CAMG
            case 104:
                data = "Set CAMG[" + data + "]";
                return data; // Set Camg
            case 105:
                data = "DEL CAMG[" + data + "]";
                return data; // Delete Camg
            case 106:
                data = "Set User[" + data + "]";
                return data; // set User
            case 107:
                data = "Set INPUT" + data;
                return data; // set Input

            default:
                return "";


        }

    }
}
