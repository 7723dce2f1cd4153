/*
 * Persists and reads the environment-switch configuration on external storage, and resolves which
 * server URL a model points to. saveDataToMem serializes a ZenvidexMainModel to JSON with Gson,
 * encrypts it with CryptUtils and writes it to ZenvidexSwitchCfg.CONFIGFILEPATH. getConfigData
 * reverses that chain, but it returns a model only when storage is mounted, the file exists and
 * the debug tool check passes. getServer maps a model's status code to one of its four URLs, and
 * createConfigFile makes sure the directory and file exist.
 */
package com.ixlavik.zenvidex.utilities.basic.net.switchs;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexMainModel;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexServerModel;
import com.google.gson.Gson;
import com.ixlavik.zenvidex.utilities.basic.utils.ContextUtil;
import com.ixlavik.zenvidex.utilities.basic.utils.CryptUtils;
import com.ixlavik.zenvidex.utilities.basic.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CacheUtils {

    private static final String TAG = "CacheUtils";

    // 正式版本
    public static final int SERVER_STATUS_OFFICIAL = 0;
    // 预上线
    public static final int SERVER_STATUS_SANDBOX = 1;
    // 测试
    public static final int SERVER_STATUS_TEST = 2;
    // DEV
    public static final int SERVER_STATUS_DEV = 3;

    /**
     * 判断是否安装切换后台包
     *
     * @param context 上下文实例
     * @return 是否安装
     */
    public static boolean isIntanceDebugTool(Context context) {
        // True only when the debug tool package is installed and its signature hash is non-empty
        // and equal to this app's own signature hash; a differently signed package yields false.
        boolean isInstancePackage = ContextUtil.isApplicationInstalled(context, "com.ixlavik.zenvidex.debugtool");
        String intancePackage = ContextUtil.md5Sign(context, "com.ixlavik.zenvidex.debugtool");
        if (isInstancePackage && !TextUtils.isEmpty(intancePackage) && intancePackage.equals(ContextUtil.md5Sign(context, context.getPackageName()))) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 判断缓存文件是否存在
     *
     * @return 是否存在
     */
    protected static boolean isCreateCfgDataFile() {
        try {
            // Only checks existence, so an existing but empty file still returns true; the empty
            // content is handled in getConfigData.
            String configPath = ZenvidexSwitchCfg.CONFIGFILEPATH;
            File configFile = new File(configPath);
            if (!configFile.exists()) {
                return false;
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "获取切换环境配置文件失败" + e.getMessage());
            return false;
        }
    }


    /**
     * 获取缓存数据
     *
     * @return 缓存数据
     */
    protected static ZenvidexMainModel getConfigData(Context context) {

        if (!isStorageEnable()) {
            return null;
        }

        if (!isCreateCfgDataFile()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        String cacheData = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            bufferedReader = new BufferedReader(new FileReader(ZenvidexSwitchCfg.CONFIGFILEPATH));
            String line;
            // Lines are appended without separators, so the encrypted text must not depend on line
            // breaks.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String content = stringBuilder.toString();
            if (!TextUtils.isEmpty(content)) {
                // Must be the same key that saveDataToMem builds, otherwise decrypting a saved
                // file fails and null is returned.
                String pwd = "o" + "d" + "g" + "n" + "i" + "l";
                CryptUtils cryptUtils = new CryptUtils(pwd);
                cacheData = cryptUtils.decrypt(content);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "读取切换环境配制出错", e);
            cacheData = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        if (!TextUtils.isEmpty(cacheData)) {
            // Decrypted data is discarded unless the matching debug tool is installed, so such
            // installs fall back to a fresh model in init; malformed JSON also gives null.
            if (isIntanceDebugTool(context)) {
                try {
                    return new Gson().fromJson(cacheData, ZenvidexMainModel.class);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * 判断扩展存储是否可读写
     *
     * @return 是否可读写
     */
    private static boolean isStorageEnable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * 写入SD卡
     *
     * @param mainModel 数据内存数据
     */
    public static synchronized void saveDataToMem(ZenvidexMainModel mainModel) {
        // Does nothing when storage is not mounted or the model is null. The method is
        // synchronized so that concurrent saves do not interleave their writes to the same file.
        if (!isStorageEnable()) {
            return;
        }
        if (mainModel == null) {
            return;
        }
        String configPath = ZenvidexSwitchCfg.CONFIGFILEPATH;
        String pwd = "o" + "d" + "g" + "n" + "i" + "l";
        CryptUtils cryptUtils = new CryptUtils(pwd);
        try {
            Utils.writeFile(cryptUtils.encrypt(new Gson().toJson(mainModel)),
                    configPath);
        } catch (IOException e) {
            LogUtil.e(TAG, "保存数据到配置文件失败");
        }
    }

    /**
     * 根据环境状态获取对应的服务器地址，未知状态时返回正式地址
     */
    protected static String getServer(ZenvidexServerModel model) {
        if (model == null) {
            return null;
        }
        // The official URL is the default, so a status outside 0..3, for example 7, returns
        // getOfficialUrl().
        String server = model.getOfficialUrl();
        switch (model.getStatus()) {
            case SERVER_STATUS_OFFICIAL:
                server = model.getOfficialUrl();
                break;
            case SERVER_STATUS_SANDBOX:
                server = model.getSandboxUrl();
                break;
            case SERVER_STATUS_TEST:
                server = model.getTestUrl();
                break;
            case SERVER_STATUS_DEV:
                server = model.getDevUrl();
                break;
        }
        return server;
    }

    protected static String createConfigFile() {
        // Builds the path from the external storage root. Returns the path when the file already
        // exists or was created, and null only if createNewFile throws.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String rootFileDir = sdcardPath + File.separator + ".zenvidex"
                + File.separator + "debug_tools";
        File rootFileDIr = new File(rootFileDir);
        if (!rootFileDIr.exists()) {
            rootFileDIr.mkdirs();
        }
        String configDir = sdcardPath + File.separator + ".zenvidex"
                + File.separator + "debug_tools" + File.separator + "zenvidexConfig.data";
        File configFile = new File(configDir);
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
                return configDir;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "创建配置文件失败");
                return null;
            }
        } else {
            return configDir;
        }
    }
}
