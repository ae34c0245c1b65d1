/*
 * Static file helpers for an Android app: deleting directory trees, copying from assets or between
 * streams, reading text lines, extracting entries from ZIP or APK archives, and saving or loading
 * serialized objects and bitmaps. The methods share no state beyond the TAG and BUFF_SIZE
 * constants, and each one opens and closes its own streams. Most of them catch IOException, print
 * or log it, and return a fallback such as false, null, an empty list or -1, so callers learn of
 * failure only from the return value; unZipFile instead lets IOException reach its caller. Several
 * writers create missing parent directories before opening their output, and the two unZip methods
 * use isFileExists to check the archive first.
 */
package com.android.inputmethod.latin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalvilor.android.keyboard.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

    private final static String TAG = "FileUtils";
    /**
     * Chunk size in bytes for unzip, the two unZip methods and customBufferBufferedStreamCopy; the
     * asset and stream copies use their own 1024-byte buffers.
     */
    private final static int BUFF_SIZE = 4096;

    /**
     * 删除文件或者文件夹
     */
    public static boolean deleteRecursively(final File file) {
        // Children are removed first because File.delete fails on a non-empty directory; the
        // returned value reflects only the final delete of file itself, so a child that could not
        // be removed shows up as false because its parent is still non-empty.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            // listFiles returns null when the listing fails, in which case the delete of the
            // directory itself is still attempted.
            if (files != null) {
                for (File child : files)
                    deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 删除文件和文件夹,根据filenamefilter进行过滤
     */
    public static boolean deleteFilteredFiles(final File file, FilenameFilter fileNameFilter) {
        boolean result = false;
        // Returns true only when file is a directory whose filtered listing succeeds and every
        // matched child is deleted; a filter that matches nothing gives true, a plain file gives
        // false, and the directory itself is always kept.
        if (file.isDirectory()) {
            final File[] files = file.listFiles(fileNameFilter);
            if (files != null) {
                result = true;
                for (File child : files)
                    if (!deleteRecursively(child)) {
                        result = false;
                    }
            }
        }
        return result;
    }

    public static boolean renameTo(File sourceDir, File destDir) {
        // The destination is cleared first because File.renameTo may fail when the target exists;
        // delete only succeeds for a file or an empty directory and its result is ignored, so a
        // non-empty destDir is left in place.
        destDir.delete();
        return sourceDir.renameTo(destDir);
    }

    public static boolean isFileExists(String filePath) {
        return new File( filePath ).exists();
    }

    /**
     * 从assets复制文件或文件夹
     */
    public static void copyFileFromAssets(Context context, String fileFromPath, String fileToPath) {
        String[] fileNames;
        try {
            // AssetManager.list returns child names for a directory path and an empty array for a
            // file path; that length is what selects the branch below, so an asset directory with
            // no entries takes the file branch.
            fileNames = context.getAssets().list(fileFromPath);
            if (fileNames.length > 0) {  // directory
                File file = new File(fileToPath);
                file.mkdirs();
                for (String fileName : fileNames) {
                    // The same child name is appended on both sides, e.g. copying "dict" to
                    // "/data/x/dict" copies "dict/en.txt" to "/data/x/dict/en.txt"; each recursive
                    // call has its own catch, so one failing child does not stop its siblings.
                    copyFileFromAssets(context, fileFromPath + File.separator + fileName, fileToPath + File.separator + fileName);
                }
            } else { // file
                File file = new File(fileToPath);
                if (!file.exists()) {
                    // FileOutputStream does not create missing directories, so the parent chain
                    // has to exist before the stream is opened.
                    File fileParentDir = file.getParentFile();
                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                    file.createNewFile();
                }
                InputStream inputStream = context.getAssets().open(fileFromPath);
                // Opening without append truncates the file, so an existing target is overwritten
                // with the asset's bytes.
                FileOutputStream fos = new FileOutputStream(file);
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                // close stream
                fos.flush();
                inputStream.close();
                fos.close();
            }
        } catch (IOException e) {
            // Any IOException ends this file or directory step and is logged as a warning rather
            // than rethrown.
            DebugLog.logw(TAG, e.toString());
        }
    }


    /**
     * Copies until read returns -1, flushes, then closes both streams in finally even after an
     * error, so the caller gives up both streams when calling this; failures are only printed,
     * never reported back.
     */
    public static void copyFile(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1024];
            int nbyte;
            while ((nbyte = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, nbyte);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty list when the file is missing, and the lines read so far when an
     * IOException occurs partway; line terminators are stripped by readLine.
     */
    public static List<String> readByLine(String targetPath) {
        List<String> lines = new ArrayList<String>();

        File fileTarget = new File(targetPath);
        if (fileTarget.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(fileTarget));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return lines;
    }

    public static void unzip(InputStream stream, File TargetDirectory) {
        // The target directory is created when absent so that new File(TargetDirectory, name)
        // below has a parent to resolve against.
        if (!TargetDirectory.isDirectory()) {
            TargetDirectory.mkdirs();
        }
        ZipInputStream zipInputStream = new ZipInputStream(stream);
        try {
            // The trailing separator makes the prefix test exact: with target "/data/out", an
            // entry resolving to "/data/outside/x" does not start with "/data/out/" and is
            // rejected, while "/data/out/a/b" passes.
            String targetCanonicalPath = TargetDirectory.getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(TargetDirectory, zipEntry.getName());
                // An entry such as "../x" resolves outside the target; the thrown ZipException is
                // caught below, ending the whole extraction while earlier entries stay on disk.
                if (!file.getCanonicalPath().startsWith(targetCanonicalPath)) {
                    throw new ZipException("Entry outside of target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                } else {
                    // append=false means an existing file with the entry's name is replaced rather
                    // than extended.
                    FileOutputStream fout = new FileOutputStream(file, false);
                    try {
                        byte[] buffer = new byte[BUFF_SIZE];
                        int readLength;
                        // ZipInputStream.read returns -1 at the end of the current entry, which
                        // ends this loop; getNextEntry then moves on to the next entry.
                        while ((readLength = zipInputStream.read(buffer)) > 0) {
                            fout.write(buffer, 0, readLength);
                        }
                    } finally {
                        fout.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ZipInputStream also closes the caller's stream.
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提取部分文件
     *
     * @param nameContains   提取文件名包含的关键字
     */
    public static int unZipSomeFile(String sourceFileName, String outputFilePath, String[] nameContains) {
        // Returns the number of extracted entries, or -1 when the source name is empty, does not
        // end in ".apk" or ".zip", or does not exist; the output directory is created with a
        // single-level mkdir before that check, so it appears even when -1 is returned.
        int extraFileCount = 0;
        InputStream in = null;
        OutputStream out = null;

        File fileDestination = new File(outputFilePath);
        if (!fileDestination.exists()) {
            fileDestination.mkdir();
        }


        if (!TextUtils.isEmpty(sourceFileName) && (sourceFileName.endsWith(".apk") || sourceFileName.endsWith(".zip")) && isFileExists(sourceFileName)) {
            // 打开压缩文件
            try (ZipFile zipFile = new ZipFile(sourceFileName)) {
                Enumeration<?> zipEnum = zipFile.entries();
                while (zipEnum.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                    boolean isContain = false;
                    // An entry is selected when its name contains any one of the keywords; with an
                    // empty array nothing is extracted and 0 is returned.
                    for (int nameIndex = 0; nameIndex < nameContains.length; nameIndex++) {
                        if (entry.getName().contains(nameContains[nameIndex])) {
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain) continue;
                    in = zipFile.getInputStream(entry);

                    // 读取文件名
                    String filename = entry.getName();
                    // Only the part after the last "/" is kept, e.g. "res/raw/a.txt" becomes
                    // "a.txt", so entries with the same base name in different folders write to
                    // the same output file and the later one wins.
                    filename = filename.substring(entry.getName().lastIndexOf("/") + 1, entry.getName().length());
                    String filePath = outputFilePath + File.separator + filename;
                    // The path is encoded to ISO-8859-1 bytes and those bytes are decoded again as
                    // GB2312; Latin-1 characters map to single bytes, while characters outside
                    // Latin-1 become '?' in the first step.
                    filePath = new String(filePath.getBytes("8859_1"), "GB2312");
                    File fileDest = new File(filePath);
                    if (!fileDest.exists()) {
                        File fileParentDir = fileDest.getParentFile();
                        if (!fileParentDir.exists()) {
                            fileParentDir.mkdirs();
                        }
                        fileDest.createNewFile();
                    }
                    out = new FileOutputStream(fileDest);
                    // 输出文件
                    int readLength = 0;
                    byte[] readContent = new byte[BUFF_SIZE];
                    while ((readLength = in.read(readContent)) > 0) {
                        out.write(readContent, 0, readLength);
                    }

                    // 关闭输出流
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    // The count rises only after both streams for this entry have closed without
                    // an exception.
                    ++extraFileCount;
                }
            } catch (IOException e) {
                // An IOException ends the loop, and the number of files finished so far is
                // returned rather than -1.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            extraFileCount = -1;
        }
        return extraFileCount;
    }

    /**
     * 提取文件
     *
     * @param endName        提取文件名的结尾
     * @throws ZipException
     * @throws IOException
     */
    public static String unZipFile(String sourceFileName, String outputFilePath, String endName) throws ZipException, IOException {
        // Only ".zip" names are accepted; returns the output path of the last entry whose name
        // ends with endName, or null when none match or the checks fail, and IOExceptions reach
        // the caller after the finally block closes the streams and the archive.
        String returnResult = null;
        File fileDestination = new File(outputFilePath);
        if (!fileDestination.exists()) {
            fileDestination.mkdir();
        }
        if (!TextUtils.isEmpty(sourceFileName) && sourceFileName.endsWith(".zip") && isFileExists(sourceFileName)) {
            // 打开压缩文件
            ZipFile zipFile = new ZipFile(sourceFileName);
            InputStream in = null;
            OutputStream out = null;
            try {
                Enumeration<?> zipEnum = zipFile.entries();
                while (zipEnum.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) zipEnum.nextElement();
                    String entryname = entry.getName();
                    if (!entryname.endsWith(endName)) {
                        continue;
                    }

                    in = zipFile.getInputStream(entry);

                    // 读取文件名
                    String filename = entry.getName();
                    filename = filename.substring(entry.getName().lastIndexOf("/") + 1, entry.getName().length());
                    String filePath = outputFilePath + File.separator + filename;
                    filePath = new String(filePath.getBytes("8859_1"), "GB2312");
                    // The path is recorded before the bytes are written, so a later entry that
                    // matches replaces it and the last match is what the caller gets.
                    returnResult = filePath;
                    File fileDest = new File(filePath);
                    if (!fileDest.exists()) {
                        File fileParentDir = fileDest.getParentFile();
                        if (!fileParentDir.exists()) {
                            fileParentDir.mkdirs();
                        }
                        fileDest.createNewFile();
                    }
                    out = new FileOutputStream(fileDest);
                    // 输出文件
                    int readLength = 0;
                    byte[] readContent = new byte[BUFF_SIZE];
                    while ((readLength = in.read(readContent)) > 0) {
                        out.write(readContent, 0, readLength);
                    }

                    // 关闭输出流
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                zipFile.close();
            }
        }
        return returnResult;
    }

    public static void customBufferBufferedStreamCopy(File source, File target) {
        // Nothing is copied when the target already exists, so the file is never overwritten. A
        // failed copy deletes the target, so a later call copies again.
        if (!(target.exists())) {
            try {
                target.createNewFile();
                // Any Exception here, including a missing source file, reaches the catch below
                // after createNewFile has already made an empty target.
                final InputStream input = new BufferedInputStream(new FileInputStream(source));
                final OutputStream output = new BufferedOutputStream(new FileOutputStream(target));

                /**
                 * Same reading and writing buffer array.
                 */
                final byte[] buffer = new byte[BUFF_SIZE];
                int realLength = -1;
                while ((realLength = input.read(buffer)) != -1) {
                    output.write(buffer, 0, realLength);
                }
                input.close();
                // Closing the BufferedOutputStream flushes its last partly filled buffer; the
                // final bytes reach the file only at this point.
                output.close();
            } catch (Exception e)  {
                e.printStackTrace();
                target.delete();
            }
        }
    }

    /**
     * o has to be Serializable, otherwise writeObject throws NotSerializableException, an
     * IOException that is only printed; an existing file of the same name is overwritten.
     */
    public static void writeObjectStreamToFile(String saveDirPath, String fileName, Object o) {
        File file = new File(saveDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        FileOutputStream oFileOutPutStream = null;
        ObjectOutputStream oObjectOutPutStream = null;
        try {
            oFileOutPutStream = new FileOutputStream(saveDirPath + File.separator + fileName);
            oObjectOutPutStream = new ObjectOutputStream(oFileOutPutStream);
            oObjectOutPutStream.writeObject(o);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectOutputStream flushes it and closes the FileOutputStream under it,
            // so the second close just closes an already closed stream.
            if (oObjectOutPutStream != null) {
                try {
                    oObjectOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oFileOutPutStream != null) {
                try {
                    oFileOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File writeBitmapStreamToFile(String saveDirPath, Bitmap bitmap, String fileName) {
        File file = new File(saveDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        FileOutputStream oFileOutPutStream = null;
        File bitmapFile = new File(file, fileName);
        try {
            oFileOutPutStream = new FileOutputStream(bitmapFile);
            // Written as JPEG at quality 100, so any alpha channel is not kept; the boolean from
            // compress is not checked, so the File is returned whenever the stream could be
            // opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, oFileOutPutStream);
        }catch (FileNotFoundException e){
            e.printStackTrace();
            // null is returned only when the output stream cannot be opened; the finally block
            // still runs first.
            return null;
        }
        finally {
            if (oFileOutPutStream != null) {
                try {
                    oFileOutPutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapFile;
    }

    /**
     * Returns null when the file is missing, cannot be opened, or BitmapFactory cannot decode its
     * contents.
     */
    public static Bitmap getBitmapFromFile(String readDirPath, String readFileName) {
        Bitmap componetBitmap = null;
        File file = new File(readDirPath + File.separator + readFileName);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                componetBitmap = BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return componetBitmap;
    }

    public static String getParentPathFromPath(String path) {
        // A null path gives "", and otherwise the text before the last separator, e.g.
        // "/a/b/c.txt" gives "/a/b".
        if (path == null) return "";
        int end = path.lastIndexOf(java.io.File.separator);
        return path.substring(0, end);
    }

    /**
     * Returns null when the file is missing or deserialization fails with IOException or
     * ClassNotFoundException; the caller has to cast the result to the type that was written.
     */
    public static Object readObjectStreamFromFile(String readDirPath, String readFileName) {
        Object o = null;
        File file = new File(readDirPath + File.separator + readFileName);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(readDirPath + File.separator + readFileName);
                objectInputStream = new ObjectInputStream(fileInputStream);
                o = objectInputStream.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Closing the ObjectInputStream closes the FileInputStream under it as well.
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return o;
    }
}
