package base.app.core.util.logging;

import app.logging.LogPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the log to a file. When the file passes the size limit (in KB) it is moved to name.1,
 * older ones to name.2 and so on; at most maxFileCount files are kept, the current one included.
 */
public class LogFileWriter implements LogPrinter {

    private final File file;
    private int maxFileCount = 1;
    private int maxFileSize = Integer.MAX_VALUE;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private LogFileWriter(String fileName) {
        this.file = new File(fileName);
    }

    public static LogFileWriter create(String fileName) {
        return new LogFileWriter(fileName);
    }

    public void setMaxFileCount(int count) {
        this.maxFileCount = count;
    }

    public void setMaxFileSize(int sizeKb) {
        this.maxFileSize = sizeKb;
    }

    @Override
    public synchronized void print(int level, String tLable, String message) {
        if (file.length() > maxFileSize * 1024L) {
            new File(file.getPath() + "." + (maxFileCount - 1)).delete();
            for (int i = maxFileCount - 2; i > 0; i--) {
                new File(file.getPath() + "." + i).renameTo(new File(file.getPath() + "." + (i + 1)));
            }
            if (maxFileCount > 1) {
                file.renameTo(new File(file.getPath() + ".1"));
            } else {
                file.delete();
            }
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(format.format(new Date()) + " " + level + " " + tLable + " " + message + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
