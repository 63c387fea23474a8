/*
 * Builds, once per process, nine lists of absolute paths, one per cleaning category, from asset
 * files whose lines are each encrypted. The constructor fetches a key from native code, decrypts
 * each line with DesUtil and files each path under a category number 0 to 8 through addPath. Two
 * assets are resolved against the external storage root and two against every account folder under
 * tencent/MicroMsg, and a fifth names directories whose subdirectories are added. Each asset is
 * read in its own try block, so a failure stops only that file. JunkScanner reads the lists.
 */
package com.stone.wechatcleaner.data.source;

import android.os.Environment;
import android.text.TextUtils;

import com.stone.wechatcleaner.base.App;
import com.stone.wechatcleaner.base.util.DesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Junk {

    final List<String> junkPaths = new ArrayList<>();
    final List<String> cachePaths = new ArrayList<>();
    final List<String> chatImagePaths = new ArrayList<>();
    final List<String> chatAudioPaths = new ArrayList<>();
    final List<String> chatVideoPaths = new ArrayList<>();
    final List<String> saveVideoPaths = new ArrayList<>();
    final List<String> saveImagePaths = new ArrayList<>();
    final List<String> saveFilePaths = new ArrayList<>();
    final List<String> emojiPaths = new ArrayList<>();
    /**
     * Static but assigned in the constructor; loadDbFile uses it, so it must be set before the
     * first load call, as the constructor's order ensures.
     */
    private static String decryptKey;

    static {
        // Runs when the class initializes, before the constructor calls optStr; without it the
        // native call throws UnsatisfiedLinkError.
        System.loadLibrary("security");
    }

    private Junk() {
        decryptKey = optStr();
        loadDbFile(Environment.getExternalStorageDirectory().getPath(), "direct");
        loadDbFile(Environment.getExternalStorageDirectory().getPath(), "matcher");
        List<String> accounts = findAccountDirs();
        if (accounts != null) {
            for (String accountPath : accounts) {
                loadDbFile(accountPath, "user");
                loadDbFile(accountPath, "user_matcher");
                try (InputStream is = App.getInstance().getAssets().open("user_need.db");
                     BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        String decStr = DesUtil.decrypt(decryptKey, line);
                        // The limit -1 keeps trailing empty fields, so a line ending in a comma
                        // gives an empty second field, which maps to category 0.
                        String[] decLine = decStr.split(",", -1);
                        String parentDir = decLine[0];
                        int childNum = TextUtils.isEmpty(decLine[1]) ? 0 : Integer.parseInt(decLine[1]);
                        // Drops the last path segment, so "a/b/c" becomes "a/b". A path with no
                        // "/" makes lastIndexOf return -1, and substring then throws, ending this
                        // file via the catch.
                        String filePath = parentDir.substring(0, parentDir.lastIndexOf("/"));
                        File file = new File(accountPath, filePath);
                        // every subdirectory of the listed directory is added to the category
                        if (file.exists() && file.isDirectory()) {
                            for (File listFile : file.listFiles()) {
                                if (listFile.isDirectory()) {
                                    addPath(listFile.getAbsolutePath(), childNum);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Junk getInstance() {
        return JunkHolder.instance;
    }

    private void addPath(String absolutePath, int childNum) {
        // A number outside 0 to 8 matches no case, and the path is dropped.
        switch (childNum) {
            case 0:
                junkPaths.add(absolutePath);
                break;
            case 1:
                cachePaths.add(absolutePath);
                break;
            case 2:
                chatImagePaths.add(absolutePath);
                break;
            case 3:
                chatAudioPaths.add(absolutePath);
                break;
            case 4:
                chatVideoPaths.add(absolutePath);
                break;
            case 5:
                saveVideoPaths.add(absolutePath);
                break;
            case 6:
                saveImagePaths.add(absolutePath);
                break;
            case 7:
                saveFilePaths.add(absolutePath);
                break;
            case 8:
                emojiPaths.add(absolutePath);
                break;
        }
    }

    private void loadDbFile(String accountPath, String filePath) {
        try (InputStream is = App.getInstance().getAssets().open(filePath + ".db");
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                String decStr = DesUtil.decrypt(decryptKey, line);
                addDbEntry(accountPath, decStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry counts as an account only if its whole name is 32 ASCII letters or digits; a
     * matching plain file is included too. The result is empty, never null, when the folder is
     * absent.
     */
    private static List<String> findAccountDirs() {
        List<String> accounts = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), "tencent/MicroMsg/");
        Pattern pattern = Pattern.compile("[A-Za-z0-9]{32}");
        if (file.exists() && file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                if (pattern.matcher(listFile.getName()).matches()) {
                    accounts.add(listFile.getAbsolutePath());
                }
            }
        }
        return accounts;
    }

    // each decrypted line is "relativePath,category"
    private void addDbEntry(String accountPath, String line) {
        String[] decLine = line.split(",", -1);
        // A line without a comma or with a non-numeric category throws here, and loadDbFile's
        // catch ends the rest of that file.
        int childNum = TextUtils.isEmpty(decLine[1]) ? 0 : Integer.parseInt(decLine[1]);
        // For the two root-based assets, accountPath is the external storage root, so entries
        // there are relative to it.
        addPath(accountPath + File.separator + decLine[0], childNum);
    }

    private static native String optStr();

    private static class JunkHolder {
        private static final Junk instance = new Junk();
    }
}
