/*
 * Translates a key category, a secondary key code and a window id into a WindowSpec whose row and
 * col fields come from fixed values in a switch. Categories 1 to 3 choose the row from the
 * secondary key and use the window id as the column; categories 4 to 10 fix the row per category
 * and pick column 0 or 1 from the secondary key, ignoring the window id.
 */
package app.util;

import app.model.WindowSpec;

public class KeyInfoFactory {
    /**
     * 创建KeyInfo对象
     *
     * @param type         种类
     * @param secondaryKey 二级KEY
     * @param windowId     窗口id
     * @return 按键信息对象，未知种类返回null
     */
    public static WindowSpec createKeyInfo(int type, int secondaryKey, int windowId) {
        WindowSpec keyInfo = new WindowSpec();
        switch (type) {
            case 1:
                // Secondary keys other than 3 or 4 leave row unassigned by this method while col
                // is still set, so the caller gets a partly filled object rather than null.
                if (secondaryKey == 3) {
                    keyInfo.row = 39;
                } else if (secondaryKey == 4) {
                    keyInfo.row = 8;
                }
                keyInfo.col = windowId;
                return keyInfo;
            case 2:
                keyInfo.row = 37;
                keyInfo.col = windowId;
                return keyInfo;
            case 3:
                if (secondaryKey == 3) {
                    keyInfo.row = 36;
                } else if (secondaryKey == 5) {
                    keyInfo.row = 34;
                } else if (secondaryKey == 6) {
                    keyInfo.row = 35;
                }
                keyInfo.col = windowId;
                return keyInfo;
            case 4:
                keyInfo.row = 3;
                // Only secondary key 1 maps to column 0; every other value, including unknown
                // ones, falls through to column 1.
                if (secondaryKey == 1) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 5:
                keyInfo.row = 2;
                if (secondaryKey == 1) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 6:
                keyInfo.row = 29;
                if (secondaryKey == 1) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 7:
                keyInfo.row = 13;
                // Categories 7 to 10 test for secondary key 5 instead of 1: type 8 with key 5
                // yields row 14, col 0, and type 8 with key 2 yields row 14, col 1.
                if (secondaryKey == 5) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 8:
                keyInfo.row = 14;
                if (secondaryKey == 5) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 9:
                keyInfo.row = 15;
                if (secondaryKey == 5) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            case 10:
                keyInfo.row = 16;
                if (secondaryKey == 5) {
                    keyInfo.col = 0;
                } else {
                    keyInfo.col = 1;
                }
                return keyInfo;
            default:
                // Unknown categories return null, so callers must check the result before reading
                // row or col.
                return null;
        }
    }
}
