/*
 * Keeps a process-wide registry of server environments keyed by server id, and resolves each id to
 * the URL for its current status. init must run first: it loads the saved ZenvidexMainModel
 * through CacheUtils or starts an empty one, records whether the matching debug tool is installed
 * and sets the debug log flag. addZenvidexServer and addZenvidexServers then upsert models into
 * the in-memory serverModels list. With the debug tool present they also upsert into the saved
 * model, whose stored status overrides the caller's. Each successful add rewrites the config file,
 * while getZenvidexServer and getZenvidexServerUrl only read serverModels.
 */
package com.ixlavik.zenvidex.utilities.basic.net.switchs;

import android.content.Context;
import android.text.TextUtils;

import com.ixlavik.zenvidex.utilities.basic.config.BasicConfig;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexMainModel;
import com.ixlavik.zenvidex.utilities.basic.net.switchs.data.ZenvidexServerModel;
import com.ixlavik.zenvidex.utilities.basic.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 环境切换工具类
 */
public class ZenvidexSwitchManager {

    private static final String TAG = "ZenvidexSwitchManager";

    /**
     * Static, so registrations are shared by every caller. Only the add methods fill it, and it
     * starts empty in each new process.
     */
    private static ArrayList<ZenvidexServerModel> serverModels = new ArrayList<ZenvidexServerModel>();

    /**
     * Model persisted by CacheUtils; its list carries the statuses chosen through the debug tool.
     */
    private static ZenvidexMainModel zenvidexMainModel;

    /**
     * Set by init; both add methods refuse to work and return false until it is true.
     */
    private boolean initStatus = false;


    /**
     * Cached result of the debug tool check, deciding whether saved statuses are merged into new
     * registrations.
     */
    private boolean isInstanceDebugApp = false;

    private ZenvidexSwitchManager() {
    }

    /**
     * 获取切换工具类实例
     *
     * @return 实例
     */
    public static ZenvidexSwitchManager getInstance() {
        return ZenvidexSwitchManagerHolder.zenvidexSwitchManager;
    }

    /**
     * 初始化数据
     *
     * @param context 上下文实例
     */
    public void init(Context context) {
        zenvidexMainModel = CacheUtils.getConfigData(context);
        if (zenvidexMainModel == null) {
            zenvidexMainModel = new ZenvidexMainModel();
        }
        if (zenvidexMainModel.getZenvidexModels() == null) {
            zenvidexMainModel.setZenvidexModels(new ArrayList<ZenvidexServerModel>());
        }
        isInstanceDebugApp = CacheUtils.isIntanceDebugTool(context);
        // The log switch comes from the saved model, so without a readable config or the debug
        // tool it takes whatever a fresh ZenvidexMainModel reports.
        BasicConfig.DEBUG_VERSION = zenvidexMainModel.getLogSwitch() ? true : false;
        // The return value is ignored; the file is created so a later save has a target, and a
        // failure is only logged.
        CacheUtils.createConfigFile();
        initStatus = true;
    }


    /**
     * 根据ServeId 获取对应的服务器地址
     *
     * @param serverId 服务器地址ID
     * @return
     */
    public ZenvidexServerModel getZenvidexServer(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return null;
        }
        if (serverModels.size() > 0) {
            // The first server with an equal id wins; an empty or null id returns null before the
            // loop.
            for (ZenvidexServerModel zenvidexServer : serverModels) {
                if (serverId.equals(zenvidexServer.getServerId())) {
                    return zenvidexServer;
                }
            }
        }
        return null;
    }

    /**
     * 根据ServeId 获取对应的服务器地址
     *
     * @param serverId 服务器地址ID
     * @return
     */
    public String getZenvidexServerUrl(String serverId) {
        String serverUrl = "";
        if (TextUtils.isEmpty(serverId)) {
            return serverUrl;
        }
        if (serverModels.size() > 0) {
            // Unlike getZenvidexServer, this loop does not stop at a match, so the last entry with
            // that id decides; the add methods keep ids unique in serverModels, so normally there
            // is one. Unknown ids yield the empty string.
            for (ZenvidexServerModel zenvidexServer : serverModels) {
                if (serverId.equals(zenvidexServer.getServerId())) {
                    serverUrl = CacheUtils.getServer(zenvidexServer);
                }
            }
        }
        return serverUrl;
    }

    /**
     * 注册切换环境
     *
     * @param zenvidexServer 切换数据信息
     * @return 如果是已存在则会覆盖,true表示注册成功
     */
    public boolean addZenvidexServer(ZenvidexServerModel zenvidexServer) {
        if (!initStatus) {
            LogUtil.e(TAG, "zenvidexSwitch  nitialization failed ! Please initialize frist.");
            return false;
        }
        if (zenvidexServer == null || zenvidexServer.getServerId() == null) {
            LogUtil.e(TAG, " zenvidexServer data is can not be null!");
            return false;
        }

        try {
            // The saved list is updated only when the debug tool is installed. The saved status is
            // copied onto the incoming model, so a status picked in the tool survives
            // re-registration; for example, a saved status of 2 makes the lookup return the test
            // URL.
            if (isInstanceDebugApp) {
                ArrayList<ZenvidexServerModel> savedModels = zenvidexMainModel.getZenvidexModels();
                if (savedModels != null && savedModels.size() > 0) {
                    Iterator<ZenvidexServerModel> iterator = savedModels.iterator();
                    boolean isContains = false;
                    while (iterator.hasNext()) {
                        ZenvidexServerModel model = iterator.next();
                        if (zenvidexServer.getServerId().equals(model.getServerId())) {
                            zenvidexServer.setStatus(model.getStatus());
                            // Removing through the list rather than the iterator is tolerated only
                            // because the loop breaks right after. The replacement entry is
                            // appended, so it moves to the end of the list.
                            savedModels.remove(model);
                            savedModels.add(zenvidexServer);
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        savedModels.add(zenvidexServer);
                    }
                } else {
                    ArrayList<ZenvidexServerModel> newSavedModels = new ArrayList<ZenvidexServerModel>();
                    newSavedModels.add(zenvidexServer);
                    zenvidexMainModel.setZenvidexModels(newSavedModels);
                }

            }
            if (serverModels != null && serverModels.size() > 0) {
                Iterator<ZenvidexServerModel> iterator = serverModels.iterator();
                boolean isContains = false;
                while (iterator.hasNext()) {
                    ZenvidexServerModel model = iterator.next();
                    if (zenvidexServer.getServerId().equals(model.getServerId())) {
                        serverModels.remove(model);
                        serverModels.add(zenvidexServer);
                        isContains = true;
                        break;
                    }
                }
                if (!isContains) {
                    serverModels.add(zenvidexServer);
                }
            } else {
                serverModels.add(zenvidexServer);
            }


            // The model is written even without the debug tool, in which case it holds only what
            // init loaded or created.
            CacheUtils.saveDataToMem(zenvidexMainModel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, " zenvidexServer data  add is error!" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 注册多个环境
     *
     * @param zenvidexServers 切换环境信息
     * @return 如果已经存在，覆盖
     */
    public synchronized boolean addZenvidexServers(ArrayList<ZenvidexServerModel> zenvidexServers) {
        if (!initStatus) {
            LogUtil.e(TAG, "zenvidexSwitch  nitialization failed ! Please initialize frist.");
            return false;
        }
        // An empty list is rejected like null. A null serverId inside the list throws, is caught,
        // and returns false after the earlier entries were already added.
        if (zenvidexServers == null || zenvidexServers.size() <= 0) {
            LogUtil.e(TAG, " zenvidexServer data is can not be null!");
            return false;
        }
        ArrayList<ZenvidexServerModel> savedModels;
        try {
            if (isInstanceDebugApp) {
                savedModels = zenvidexMainModel.getZenvidexModels();
                if (savedModels != null && savedModels.size() > 0) {
                    for (ZenvidexServerModel zenvidexServer : zenvidexServers) {
                        Iterator<ZenvidexServerModel> iterator = savedModels.iterator();
                        boolean isContains = false;
                        while (iterator.hasNext()) {
                            ZenvidexServerModel model = iterator.next();
                            if (zenvidexServer.getServerId().equals(model.getServerId())) {
                                zenvidexServer.setStatus(model.getStatus());
                                savedModels.remove(model);
                                savedModels.add(zenvidexServer);
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            savedModels.add(zenvidexServer);
                        }
                    }
                } else {
                    // On this path the batch is copied as is, so duplicate ids in the batch both
                    // stay in the saved list, while the loop below leaves only the later one in
                    // serverModels.
                    ArrayList<ZenvidexServerModel> newSavedModels = new ArrayList<ZenvidexServerModel>();
                    newSavedModels.addAll(zenvidexServers);
                    zenvidexMainModel.setZenvidexModels(newSavedModels);
                }
            }

            for (ZenvidexServerModel zenvidexServer : zenvidexServers) {
                Iterator<ZenvidexServerModel> iterator = serverModels.iterator();
                boolean isContains = false;
                while (iterator.hasNext()) {
                    ZenvidexServerModel model = iterator.next();
                    if (zenvidexServer.getServerId().equals(model.getServerId())) {
                        serverModels.remove(model);
                        serverModels.add(zenvidexServer);
                        isContains = true;
                        break;
                    }
                }


                if (!isContains) {
                    serverModels.add(zenvidexServer);
                }
            }
            CacheUtils.saveDataToMem(zenvidexMainModel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, " zenvidexServer data  add is error!" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 静态内部类实现单例
     */
    private static class ZenvidexSwitchManagerHolder {
        /**
         * Created when getInstance first touches the holder class; the JVM's class initialization
         * guarantees a single instance without explicit locking.
         */
        private static ZenvidexSwitchManager zenvidexSwitchManager = new ZenvidexSwitchManager();

    }
}
