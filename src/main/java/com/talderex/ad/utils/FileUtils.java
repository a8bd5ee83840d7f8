/*
 * Reads and writes whole text files named by a directory and a file name joined with the platform
 * separator, using UTF-8 through the public methods. Errors are printed and reported as null or
 * false rather than thrown.
 */
package com.talderex.ad.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /// 判断文件是否存在
    public static boolean isFileExists(String directory, String fileName) {
        boolean result = false;
        // Checks existence only, so a directory with that name also counts.
        String path = directory + File.separator + fileName;
        File saveFile = new File(path);

        if (saveFile.exists()) {
            result = true;
        }

        return result;

    }

    /// 从文件中获取字符串
    public static String getStringFromFile(String directory, String fileName) {
        return getStringFromFile(directory, fileName, "UTF-8");

    }

    /// 从文件中获取字符串
    private static String getStringFromFile(String directory, String fileName, String charsetName) {
        // Line terminators are dropped while reading, so a\nb comes back as ab; an empty file
        // gives an empty string, and a missing or unreadable file gives null.
        FileInputStream in = null;
        BufferedReader reader = null;
        String result = null;

        try {
            in = openInputStream(directory, fileName);

            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in, charsetName));
                StringBuilder sb = new StringBuilder();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;

    }

    /// 写入文件
    public static boolean writeStringToFile(String text, String directory, String fileName) {
        return writeStringToFile(text, "UTF-8", directory, fileName);
    }

    /// 写入文件
    private static boolean writeStringToFile(String text, String charsetName, String directory, String fileName) {
        // Returns false for any null argument or when the directory cannot be created. Opening the
        // stream truncates an existing file, so the text fully replaces earlier content.
        FileOutputStream out = null;
        File file = null;

        if (text == null || directory == null || fileName == null)
            return false;

        if (mkdirs(new File(directory)) == false) {
            return false;
        }


        try {
            file = new File(directory + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            out.write(text.getBytes(charsetName));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();

            // A failed write deletes the file so no partial content is left behind, then reports
            // false.
            try {
                if(file != null) file.delete();
            }catch (Exception e2){

            }
            return false;
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }
        return true;

    }

    /// 创建文件夹
    private static boolean mkdirs(File dir) {
        // A null dir counts as success; an existing plain file with that name falls through to
        // mkdirs, which then returns false.
        if ((dir == null) || (dir.exists() && dir.isDirectory())) {
            return true;
        }
        return dir.mkdirs();

    }

    /// 打开输入流
    private static FileInputStream openInputStream(String root, String fileName) {
        return openInputStream(root + File.separator + fileName);

    }

    /// 打开输入流
    private static FileInputStream openInputStream(String filePath) {
        // Returns null for a missing file, and also when opening fails, for example when the path
        // is a directory.
        File file = new File(filePath);

        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
