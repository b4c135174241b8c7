/*
 * Copies the bundled web assets to /data and reads the OEM code from mtd and the language code. It
 * stores the OEM code in AppState, then unzips the matching archive into /data/webapp. Exceptions
 * are caught and printed, not passed to the caller.
 */
package app.util;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.dradavel.hardlibrary.mtd;

import java.io.File;

public class WebAppInstaller {

    public static void installWebApp() {
        try {

            FileUtils.copyAssetsDir(CustomApplication.getInstance(), "web", "/data");
            int type = mtd.getOemCode();
            int lan = AppUtil.getLanguageCode();
            CallerLog.logInfoSimple("type: " + type + "; lan:" + lan);

            // Stored before the archive is chosen; checkPasswordStrength reads this value to pick
            // its extra banned words.
            AppState.getInstance().setOemCode(type);//设置OEM代码
            String zipfile = "";
            // Language 1 picks the en_ archives and 2 the cn_ ones; OEM code 1 picks std and 2
            // neu. Any other pair matches none of the four branches.
            if (lan == 1 && type == 1) {
                zipfile = "/data/webcfg/en_std_webapp.zip";
            } else if (lan == 1 && type == 2) {
                zipfile = "/data/webcfg/en_neu_webapp.zip";
            } else if (lan == 2 && type == 1) {
                zipfile = "/data/webcfg/cn_std_webapp.zip";
            } else if (lan == 2 && type == 2) {
                zipfile = "/data/webcfg/cn_neu_webapp.zip";
            }

            // A missing archive is only logged; unzip still runs, and the exception from opening
            // the file ends in the catch below.
            if (!(new File(zipfile).exists())) {
                CallerLog.logInfoCaller("web cfg file not exist!!!");
            }
            File f = new File("/data/webapp");
            // mkdir creates this single directory and relies on /data already existing.
            if (!f.exists()) {
                f.mkdir();
            }

            //文件操作解压
            ZipExtractor.unzip(zipfile, "/data/webapp");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
