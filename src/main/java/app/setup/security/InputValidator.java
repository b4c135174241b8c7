/*
 * Static checks for text entered in setup forms: IPv4 addresses, ports, file names and paths,
 * Chinese characters, GBK byte length and password strength. The methods are independent and keep
 * no state except the fixed commonPasswords list. The password checks are a fixed cascade of early
 * returns. Each returns a ValidationResult whose strength gives the verdict and whose code names
 * the rule that decided it. checkPasswordContainsUser adds two username rules before calling
 * checkPasswordStrength. That method calls getGbkLength and reads the OEM code and auto-refresh
 * flag from AppState.
 */
package app.setup.security;

import com.hikvision.keyboards.app.AppState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class InputValidator {

    /**
     * Matching is by exact, case-sensitive equality on the untouched password, so "P@ssword" is
     * not caught here though "p@ssword" is.
     */
    private final static List<String> commonPasswords = new ArrayList<>(Arrays.asList(
            "1qaz2wsx",
            "1qaz@WSX",
            "!@#$QWER",
            "p@ssword",
            "passw0rd",
            "p@ssw0rd"
    ));

    /**
     * 判断输入的ip的合法性
     * @param value
     * @param allowAnyIp 是否允许随便的ip
     * @param disallowMulticastIp 不允许输入广播地址
     * @return
     */
    public static boolean isValidIpAddress(final String value, boolean allowAnyIp, boolean disallowMulticastIp) {
        // Only four dot-separated decimal octets without leading zeros can pass. With allowAnyIp,
        // the first octet may be 1-255 and the rest 0-255. Otherwise the last octet must be 1-255
        // and a first octet of 127 is refused. The first octet then stops at 223, unless
        // disallowMulticastIp is set, which instead refuses only 224.
        if (value == null) {
            return false;
        }
        int length = value.length();
        if (length == 0) {
            return false;
        }
        if (disallowMulticastIp && value.equals("0.0.0.0")){
            return true;
        }
        String[] adds = value.split("\\.");
        int arrleng = adds.length;
        // String.split drops trailing empty pieces, so "1.2.3.4." would split into four parts;
        // this trailing-dot test is what rejects it.
        String lastStr = value.substring(length - 1, length);
        if (lastStr.equals(".")){
            return false;
        }

        // A leading or doubled dot, as in ".1.2.3" or "1..2.3", still gives four parts, but the
        // empty piece makes parseInt throw, and the catch below turns that into false.
        if (arrleng != 4){
            return false;
        } else{
            try{
                String addStr1 = adds[0];
                String addStr2 = adds[1];
                String addStr3 = adds[2];
                String addStr4 = adds[3];
                int addr1 = Integer.parseInt(addStr1);
                int addr2 = Integer.parseInt(addStr2);
                int addr3 = Integer.parseInt(addStr3);
                int addr4 = Integer.parseInt(addStr4);
                //防止"0900"的情况
                boolean validFlag = true;
                // Every piece has already parsed, so none is empty and substring(0,1) cannot fail.
                // "0" alone passes, but "010" is refused even though it parses to 10.
                if ((addStr1.substring(0,1).equals("0") && addStr1.length()!=1) ||
                    (addStr2.substring(0,1).equals("0") && addStr2.length()!=1)||
                    (addStr3.substring(0,1).equals("0") && addStr3.length()!=1)||
                    (addStr4.substring(0,1).equals("0") && addStr4.length()!=1)){
                    validFlag = false;
                }

                boolean goodAddr = true;
                if (allowAnyIp){
                    if (addr1 <= 0 || addr1 > 255){
                        goodAddr = false;
                    }
                    if (addr2 < 0 || addr2 > 255){
                        goodAddr = false;
                    }
                    if (addr3 < 0 || addr3 > 255){
                        goodAddr = false;
                    }
                    if (addr4 < 0 || addr4 > 255){
                        goodAddr = false;
                    }
                } else {
                    if (disallowMulticastIp){
                        if (addr1 == 127 || addr1 == 224){
                            return false;
                        }
                        if (addr1 <= 0 || addr1 > 255){
                            goodAddr = false;
                        }
                        if (addr2 < 0 || addr2 > 255){
                            goodAddr = false;
                        }
                        if (addr3 < 0 || addr3 > 255){
                            goodAddr = false;
                        }
                    } else{
                        if (addr1 == 127){
                            return false;
                        }
                        if (addr1 <= 0 || addr1 >= 224){
                            goodAddr = false;
                        }
                        if (addr2 < 0 || addr2 > 255){
                            goodAddr = false;
                        }
                        if (addr3 < 0 || addr3 > 255){
                            goodAddr = false;
                        }
                    }
                    if (addr4 <= 0 || addr4 > 255){
                        goodAddr = false;
                    }
                }
                if (validFlag && goodAddr){
                    return true;
                }

                return false;
            } catch(NumberFormatException e){
                return false;
            }
        }
    }

    /**
     * 密码强度验证---强度PasswordStrength
     *
     * 强：包含数字、小写字母、大写字母、特殊字符中的三类及以上
     * 中：包含两类字符，且不是数字加字母的组合
     * 弱：数字加小写字母或数字加大写字母
     * 风险：长度不足、包含常见词或常见密码、存在重复字符或连续数字、只有一类字符
     */
    public static ValidationResult checkPasswordStrength(String pwd) {
        // The first rule that fires decides the result. The order is: blank (ERR 1), over 128 GBK
        // bytes (ERR 2), under 8 chars (RISK 3), banned word (RISK 4), common password (RISK 5),
        // digit run (RISK 6), repeat run (RISK 7), one character class (RISK 8). If none fires,
        // the class mix gives WEAK 1, MID 2 or STRONG 3. Whitespace-only input counts as blank.
        if (pwd == null || pwd.trim().equals("")) {
            return new ValidationResult(PasswordStrength.PW_ERR, 1);
        }

        int len = pwd.length();
        // The byte limit counts GBK bytes, while the minimum below counts chars. So 70 Chinese
        // characters take 140 GBK bytes and fail here, though they are only 70 chars.
        if (getGbkLength(pwd) > 128) {
            return new ValidationResult(PasswordStrength.PW_ERR, 2);
        }

        if (len < 8) {
            return new ValidationResult(PasswordStrength.PW_RISK, 3);
        }

        String lowerPwd = pwd.toLowerCase();
        // Under OEM code 1 with auto refresh on, extra substrings are refused too. The OEM code is
        // set by WebAppInstaller.installWebApp. Matching uses the lower-cased text, so "ADMIN" and
        // "Admin" also count.
        if (AppState.getInstance().getOemCode() == 1 && AppState.getInstance().isAutoRefresh()) {
            if (lowerPwd.contains("acme")
                    || lowerPwd.contains("acmc")
                    || lowerPwd.contains("acmecorp")
                    || lowerPwd.contains("admin")
                    || lowerPwd.contains("123")) {
                return new ValidationResult(PasswordStrength.PW_RISK, 4);
            }
        } else if (lowerPwd.contains("admin") || lowerPwd.contains("123")) {
            return new ValidationResult(PasswordStrength.PW_RISK, 4);
        }

        if (commonPasswords.contains(pwd)) {
            return new ValidationResult(PasswordStrength.PW_RISK, 5);
        }

        char[] pwdArr = pwd.toCharArray();
        int containsDigit = 0; // 数字个数
        int containsLower = 0; // 小写字母个数
        int containsSymbol = 0; // 特殊字符个数
        int containsUpper = 0; // 大写字母个数
        int containsRepeats = 0; // 连续重复字符计数
        int containsAscending = 0; // 连续递减数字计数
        int containsDescending = 0; // 连续递增数字计数

        // Only ASCII digits and letters have their own classes; anything else, including spaces
        // and Chinese characters, counts as a symbol.
        for (int i = 0; i < len; i++) {
            // 统计数字 大写字母 小写字母 特殊字符数量
            if (pwdArr[i] >= '0' && pwdArr[i] <= '9') {
                containsDigit++;
            } else if (pwdArr[i] >= 'a' && pwdArr[i] <= 'z') {
                containsLower++;
            } else if (pwdArr[i] >= 'A' && pwdArr[i] <= 'Z') {
                containsUpper++;
            } else {
                containsSymbol++;
            }

            // 判断密码是否存在升降和重复字符串
            if (i < len - 1) {
                // Each adjacent pair is compared. An equal pair extends the repeat run. A digit
                // followed by the next lower digit extends containsAscending, and by the next
                // higher digit extends containsDescending. Any other pair resets all three
                // counters. Three pairs in a run mean four chars, so "aaaa" or "5432" triggers but
                // "aaa" does not.
                if (pwdArr[i] == pwdArr[i + 1]) {
                    containsRepeats++;
                    containsAscending = 0;
                    containsDescending = 0;
                    if (containsRepeats >= 3) {
                        // Leaving early leaves the class counts partial. This is harmless because
                        // the run checks after the loop return before those counts are read.
                        break;
                    }
                } else if ('0' <= pwdArr[i] && pwdArr[i] <= '9') {
                    if (pwdArr[i] == pwdArr[i + 1] + 1) {
                        containsAscending++;
                        containsRepeats = 0;
                        containsDescending = 0;
                        if (containsAscending >= 3) {
                            break;
                        }
                    } else if (pwdArr[i] == pwdArr[i + 1] - 1) {
                        containsDescending++;
                        containsRepeats = 0;
                        containsAscending = 0;
                        if (containsDescending >= 3) {
                            break;
                        }
                    } else {
                        containsRepeats = 0;
                        containsAscending = 0;
                        containsDescending = 0;
                    }
                } else {
                    containsRepeats = 0;
                    containsAscending = 0;
                    containsDescending = 0;
                }
            }
        }

        // 存在连续数字或重复字符，返回风险
        if (containsAscending >= 3 || containsDescending >= 3) {
            return new ValidationResult(PasswordStrength.PW_RISK, 6);
        }
        // Repeats of any character count, not only digits: "xx!!!!yz" reaches three equal pairs on
        // "!" and returns 7.
        if (containsRepeats >= 3) {
            return new ValidationResult(PasswordStrength.PW_RISK, 7);
        }

        // 校验密码强度
        int pwNum = 0;
        if (containsDigit > 0) {
            pwNum++;
        }
        if (containsLower > 0) {
            pwNum++;
        }
        if (containsUpper > 0) {
            pwNum++;
        }
        if (containsSymbol > 0) {
            pwNum++;
        }

        // Examples: "Abcdefgh" (lower plus upper) gives MID 2, "abcd9xyz" (digit plus lower) gives
        // WEAK 1, and "Abcd9xyz!" gives STRONG 3.
        if (pwNum <= 1) {
            return new ValidationResult(PasswordStrength.PW_RISK, 8);
        } else if (pwNum == 2) {
            if (containsDigit > 0 && containsLower > 0) {
                return new ValidationResult(PasswordStrength.PW_WEAK, 1);
            } else if (containsDigit > 0 && containsUpper > 0) {
                return new ValidationResult(PasswordStrength.PW_WEAK, 1);
            } else {
                return new ValidationResult(PasswordStrength.PW_MID, 2);
            }
        } else {
            return new ValidationResult(PasswordStrength.PW_STRONG, 3);
        }
    }

    /**
     * Both arguments must be non-blank, or ERR 1 is returned. The username is searched
     * case-sensitively, first forwards, then reversed, before the general rules. For user "tom",
     * "Xmot#7pq!" returns RISK 10.
     */
    public static ValidationResult checkPasswordContainsUser(String password, String username) {
        if (username == null || username.trim().equals("")
                || password == null || password.trim().equals("")) {
            return new ValidationResult(PasswordStrength.PW_ERR, 1);
        }
        if (password.contains(username)) {
            return new ValidationResult(PasswordStrength.PW_RISK, 9);

        } else {
            String reverseName = new StringBuilder(username).reverse().toString();
            if (password.contains(reverseName)) {
                return new ValidationResult(PasswordStrength.PW_RISK, 10);
            }
        }

        return checkPasswordStrength(password);
    }

    /**
     * Port 0 is excluded, so the valid range is 1-65535.
     */
    public static boolean isValidPort(int port) {
        return port >= 1 && port <= 65535;
    }

    /**
     * Signs and spaces fail the digit test before parsing. Leading zeros pass, so "0080" gives
     * port 80 and true, while "70000" parses but is above 65535.
     */
    public static boolean isValidPortString(String strInput) {
        if (InputValidator.isDigitsOnly(strInput)) {
            try {
                return InputValidator.isValidPort(Integer.parseInt(strInput));
            } catch (NumberFormatException e) {
                // 空串或超出int范围
                return false;
            }
        }

        return false;
    }

    /**
     * Counts the bytes the string takes in GBK, where ASCII chars take one byte and Chinese
     * characters two, so "ab中" gives 4. Null, empty text, or a runtime without GBK all give 0.
     */
    public static int getGbkLength(String string) {
        if (string == null || string.isEmpty()) {
            return 0;
        }
        byte[] pwd_byates;
        try {
            pwd_byates = string.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return pwd_byates.length;
    }

    /**
     * 验证是否含有中文
     * @param str
     * @return
     */
    public static boolean containsChinese(String str) {
        // str must not be null, since trim is called on it directly. After trimming, each char is
        // tested alone against U+4E00 to U+9FA5, and the first match returns true.
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(regEx);

        str = str.trim();
        for (int i = 0; i < str.length(); i++) {
            String subStr = str.substring(i, i + 1);
            Matcher matcher = pattern.matcher(subStr);
            if (matcher.matches()) {
                return true;
            }
        }

        return false;
    }

    /**
     * 校验文件路径 是否含有非法字符
     * @param str 目录
     * @return
     */
    public static boolean containsPathForbiddenChar(String str) {
        // This is the file-name set plus "%". Both separators are included, so any value
        // containing / or \ fails. str must not be null.
        String strForbidden[] = {"\\", "/", ":", "*", "?", "'", "\"", "<",
                ">", "|", "%"};
        for (int i = 0; i < strForbidden.length; i++) {
            if (str.contains(strForbidden[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验文件名 是否含有非法字符
     * @param str 文件名
     * @return
     */
    public static boolean containsFileNameForbiddenChar(String str) {
        // Returns true at the first listed char found; str must not be null.
        String strForbidden[] = {"\\", "/", ":", "*", "?", "'", "\"", "<", ">", "|"};
        for (int i = 0; i < strForbidden.length; i++) {
            if (str.contains(strForbidden[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDottedIpFormat(final String value) {
        //防止“resrec...”字符串为ip的判断
        int length = value.length();
        if (length == 0 || length >= 16 || value.substring(length - 1, length).equals(".")){
            return false;
        }
        String[] array = value.split("\\.");
        if (array.length != 4){
            return false;
        } else {
            // The whole original string is scanned, so any char other than a digit or a dot
            // rejects it.
            for (int i = 0; i < length; i++){
                char ch = value.charAt(i);
                if (ch != '.' && (ch > '9' || ch < '0')){
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * The * lets an empty string match, so "" returns true; the pattern is compiled on every call.
     */
    public static boolean isDigitsOnly(String chars) {
        String regex = "[0-9]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(chars);
        return matcher.matches();
    }

    /**
     * Values run from error through risk to the three strength levels; for ERR and RISK, the
     * paired code in ValidationResult tells which rule fired.
     */
    public enum PasswordStrength {
        PW_ERR, PW_RISK, PW_WEAK, PW_MID, PW_STRONG
    }
}
