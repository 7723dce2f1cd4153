/*
 * Reads a JSON config asset when Init is called and exposes the chosen login channel and an isYYB
 * flag through an eagerly built singleton. Init first resets the results to LD_JUHE and false, so
 * a missing or empty config, or keys with unexpected values, leave those defaults. Until Init
 * runs, getChannelType returns null.
 */
package com.solravik.androidplayer;

import android.app.Activity;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChannelTypeMgr {
    private static final ChannelTypeMgr ourInstance = new ChannelTypeMgr();
    private boolean isYYB;
    protected ChannelType channelType;
    private JSONObject jsonObject;
    public ChannelType getChannelType() {
        return channelType;
    }

    public static ChannelTypeMgr getInstance() {
        return ourInstance;
    }

    private ChannelTypeMgr() {
    }

    public boolean isYYB() {
        return isYYB;
    }

    public void Init(Activity activity) {
        jsonObject = null;
        String json = getJson("msld/config/customConfig.json", activity);
        isYYB = false;
        channelType = ChannelType.LD_JUHE;

        // getJson returns an empty string when the asset cannot be opened or read, so a missing
        // file ends here with the defaults.
        if (json.isEmpty()){
            return;
        }

        jsonObject = JSON.parseObject(json);
        try {
            if (jsonObject.containsKey("loginType")) {
                // The cast needs an Integer; a value stored as a string, such as "2", or as a Long
                // throws ClassCastException, which the empty catch swallows, leaving LD_JUHE.
                int loginType = (int) jsonObject.get("loginType");
                // Values other than 1 or 2 keep LD_JUHE.
                if (loginType == 1)
                    channelType = ChannelType.LD_JUHE;
                else if (loginType == 2)
                    channelType = ChannelType.LD_QINGTIANZHU;
            }
        } catch (Exception e) {}

        // isYYB is read only for LD_QINGTIANZHU; with LD_JUHE it stays false even when the config
        // sets it to 1.
        if(channelType == ChannelType.LD_QINGTIANZHU) {
            try {
                if (jsonObject.containsKey("isYYB")) {
                    int isyyb = (int) jsonObject.get("isYYB");
                    if (isyyb == 1)
                        isYYB = true;
                }
            } catch (Exception e) {
            }
        }
    }

    private String getJson(String fileName, Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = activity.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine drops line breaks, so the lines are joined with no separator; JSON treats
            // newlines only as whitespace, so parsing is unaffected.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        }catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return stringBuilder.toString();
    }
}
