/*
 * Helpers for files and paths: appending or overwriting text, joining path strings, copying a file
 * by stream or by channel, copying an asset tree to disk, deleting a file or one directory level,
 * checking existence and reading a text file. The two text writers share the static LOCK, so their
 * writes do not interleave within the process. Errors are caught inside the methods and printed or
 * logged. Callers see a failure only as a false result or an empty string, and deleteFile and
 * copyAssetsDir report nothing.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.logging.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.channels.FileChannel;

public class FileUtils
{

    /**
     * Returns true only if the whole string was written. canWrite is false for a file that does
     * not exist, so only an existing writable file is appended to; a null or non-writable file
     * returns false without touching the disk.
     */
    public static boolean appendStringToFile(String data, File file)
    {
        boolean result = false;
        // Held for the whole write, so this method and writeStringToFile cannot write at the same
        // time in this process, even to different files.
        synchronized (LOCK)
        {
            BufferedWriter writer = null;
            if (file != null && file.canWrite())
            {
                try
                {
                    file.createNewFile();
                    // The true argument opens the file in append mode, so data goes after the
                    // existing content.
                    writer = new BufferedWriter(new FileWriter(file,
                            true), 1024);
                    writer.write(data);
                    writer.close();
                    result = true;
                } catch (IOException e)
                {
                    AppLog.logErrorWithTrace("FileUtils", "Error appending string data to file ",
                            e);
                } finally {
                	if(writer != null) {
                		try {
                			writer.close();
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                	}
                }
            }
        }
        return result;
    }

    /**
     * A zero-length array used only as a monitor for the two string writers.
     */
    public static final Object[] LOCK = new Object[0];

    /**
     * Adds a slash when neither side has one and drops the child's leading slash when both do:
     * "a"+"b", "a/"+"b", "a"+"/b" and "a/"+"/b" all give "a/b". A null or empty side returns the
     * other side unchanged.
     */
    public static String joinPath(String parentPath, String childPath)
    {
        if (TextUtils.isEmpty(parentPath))
            return childPath;
        if (TextUtils.isEmpty(childPath))
            return parentPath;
        boolean isParentPathLastCharIsClash = parentPath.charAt(parentPath.length() - 1) == '/';
        boolean isChildPathStartWithClash = childPath.charAt(0) == '/';
        if ((isParentPathLastCharIsClash && !isChildPathStartWithClash)
                || (!isParentPathLastCharIsClash && isChildPathStartWithClash))
        {
            return (new StringBuilder()).append(parentPath).append(childPath).toString();
        } else if (isParentPathLastCharIsClash && isChildPathStartWithClash)
        {
            return (new StringBuilder()).append(parentPath).append(childPath.substring(1))
                    .toString();
        } else
        {
            return (new StringBuilder()).append(parentPath).append("/").append(childPath)
                    .toString();
        }

    }

    /**
     * Copies oldPath to newPath + fileName, joined with no separator, so newPath must end with
     * one, as in "/mnt/usb/" + "a.txt". A missing source returns true without creating anything.
     * An exception returns false, and so does a failed close in finally, which overrides any
     * earlier return.
     */
    public static boolean copyFile(String oldPath, String newPath, String fileName)
    {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try
        {
            int byteRead = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists())
            {
                inStream = new FileInputStream(oldPath);
                fs = new FileOutputStream(newPath + fileName);
                // Read in chunks of 1444 bytes, so the mount check runs once per chunk; for
                // example, a 3000-byte file can arrive as 1444, 1444 and 112 bytes before -1.
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1)
                {
                    // Checked before each write, so the copy ends early once isUDiskMounted
                    // reports false; the chunk just read is then not written and false is returned.
                    if (AppUtil.isUDiskMounted() == false)
                        break;
                    fs.write(buffer, 0, byteRead);
                }
                // the copy is complete only if the loop wrote every chunk up to the end of the source
                if (byteRead == -1)
                {
                    inStream.close();
                    fs.close();
                    return true;
                } else
                {
                    inStream.close();
                    fs.close();
                    return false;
                }
            } else
            {
                return true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            AppLog.logErrorWithTrace("Storage", "copyFile error", e);
            return false;
        } finally
        {
            try
            {
                if (inStream != null)
                    inStream.close();
                if (fs != null)
                    fs.close();
            } catch (Exception e)
            {
                e.printStackTrace();
                AppLog.logErrorWithTrace("Storage", "copyFile error", e);
                return false;
            }
        }
    }

    /**
     * Copies src over dest with a single transferTo call from position 0 for the source's full
     * size. Any nonzero transferred count is reported as true. An empty source transfers 0 bytes
     * and returns false, and dest is left created and empty, because opening the output stream
     * creates or truncates it.
     */
    public static boolean copyFileNio(File src, File dest)
    {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try
        {
            fi = new FileInputStream(src);
            fo = new FileOutputStream(dest);
            in = fi.getChannel();// 得到对应的文件通道
            out = fo.getChannel();// 得到对应的文件通道
            long ret = in.transferTo(0, in.size(), out);
            if (ret == 0)
            {
                try
                {
                    // Streams and channels are closed here and again in finally; closing one that
                    // is already closed has no effect.
                    fi.close();
                    fo.close();
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                return false;
            } else
            {
                try
                {
                    fi.close();
                    fo.close();
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                return true;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            AppLog.logErrorWithTrace("Storage", "copyFile error", e);
            return false;
        } finally
        {
            try
            {
                if (fi != null)
                    fi.close();
                if (fo != null)
                    fo.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recursively copies an asset path. A name that lists children is treated as a directory: it
     * is created on disk and walked with "/"-joined paths. A name that lists nothing is opened as
     * a file and written to copyToDirPath, which is then a file path, not a directory.
     */
    public static void copyAssetsDir(Context context, String assetsDirPath, String copyToDirPath)
    {
        InputStream is = null;
        FileOutputStream out = null;
        try
        {
            String[] fileNames = context.getAssets().list(assetsDirPath);
            if (fileNames == null)
                return;
            // copy directory
            if (fileNames.length > 0)
            {
                File copyToDirFile = new File(copyToDirPath);
                copyToDirFile.mkdirs();
                // Each child is copied by its own call, which catches its own exceptions, so one
                // failing entry does not stop its siblings.
                for (String fileName : fileNames) {
                	copyAssetsDir(context, assetsDirPath + "/" + fileName, copyToDirPath + "/"
				                + fileName);
				}
            }
            else
            {
                // copy file
                is = context.getAssets().open(assetsDirPath);
                // Only the directory branch creates directories, so for a top-level call on a
                // single asset the parent of copyToDirPath must already exist.
                out = new FileOutputStream(new File(copyToDirPath));
                byte[] buff = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buff)) != -1)
                {
                    out.write(buff, 0, byteCount);
                }
                out.flush();
                is.close();
                out.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally {
        	if(out != null) {
        		try {
        			out.close();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	
        	if(is != null) {
        		try {
        			is.close();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	
        }
    }

    /**
     * 删除文件，可以是单个文件或文件夹
     * 
     * @param fileName 待删除的文件名
     */
    public static void deleteFile(String fileName)
    {

        // Removes only one level. Each direct child goes through File.delete, which does not
        // remove a non-empty subdirectory, and then the directory itself is deleted, which fails
        // while any child remains. The results of delete are not checked.
        File file = new File(fileName);
        if (!file.exists())
        {
            return;
        } else
        {
            if (file.isFile())
            {
                file.delete();
            } else
            {
            	if(file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    // listFiles returns null when the directory cannot be listed; in that case,
                    // and for an empty directory, the code deletes the directory at once.
                    if (childFiles == null || childFiles.length == 0)
                    {
                        file.delete();
                        return;
                    }
                    
                    for (int i = 0; i < childFiles.length; i++)
                    {
                        childFiles[i].delete();
                    }
            	} else {
            		return;
            	}
                file.delete();

            }
        }
    }

    /**
     * 
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean fileExists(String path)
    {
        boolean isExist = false;
        try
        {
            // new File(null) throws NullPointerException and exists() can throw SecurityException;
            // the catch turns either into false.
            File file = new File(path);
            isExist = file.exists();
        } catch (Exception e)
        {
            return false;
        }
        if (!isExist)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Returns the text with line breaks removed, since readLine drops them, so a file holding
     * "ab\ncd\n" gives "abcd". A directory or a missing file gives "" with a log entry. A read
     * error logs and returns whatever was read before it. Bytes are decoded with the platform
     * default charset.
     */
    public static String readFileToString(String filePath)
    {
        String fileContent = "";
        InputStream instream = null;
        InputStreamReader inputreader = null;
        BufferedReader buffreader = null;
        File file = new File(filePath);
        if (file.isDirectory())
        {
            Log.d("TestFile", "The File doesn't not exist.");
        } else
        {
            try
            {
                instream = new FileInputStream(file);
                inputreader = new InputStreamReader(instream);
                buffreader = new BufferedReader(inputreader);
                String line = "";
                // 分行读取
                while ((line = buffreader.readLine()) != null)
                {
                    fileContent += line;
                }

                instream.close();
                buffreader.close();
                inputreader.close();
            } catch (FileNotFoundException e)
            {
                Log.e("TestFile", "The File doesn't not exist.");
            } catch (IOException e)
            {
                Log.e("TestFile", e.getMessage());
            } finally
            {
                try
                {
                    if (instream != null)
                        instream.close();
                    if (buffreader != null)
                        buffreader.close();
                    if (inputreader != null)
                        inputreader.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    /**
     * Replaces the file's content: createNewFile creates the file if it is absent, and FileWriter
     * without the append flag truncates it. There is no canWrite check here, so a non-writable
     * file or a missing parent directory ends in the catch and returns false.
     */
    public static boolean writeStringToFile(String data, File file)
    {
        boolean result = false;
        synchronized (LOCK)
        {
            BufferedWriter writer = null;
            if (file != null)
            {
                try
                {
                    file.createNewFile();
                    writer = new BufferedWriter(new FileWriter(file), 1024);
                  
                    writer.write(data);
                    writer.close();
                    result = true;
                } catch (IOException e)
                {
                    AppLog.logErrorWithTrace("FileUtils", "Error writing string data to file ", e);
                } finally {
                	if(writer != null) {
                		try {
                			writer.close();
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                	}
                }
            }
        }
        return result;
    }
}
