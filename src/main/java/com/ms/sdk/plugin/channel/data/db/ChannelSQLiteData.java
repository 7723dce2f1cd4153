/*
 * Singleton SQLite helper for ms_channel.db. Its single table, user, holds login tokens and the
 * player's login bean as JSON, and insertUser upserts by playerId.
 */
package com.ms.sdk.plugin.channel.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.login.bean.MsLoginResultBean;

/**
 * Local store of the players that logged in through the channel, one row per player.
 */
public class ChannelSQLiteData extends SQLiteOpenHelper {

    private static ChannelSQLiteData instance;
    private Context context;

    private ChannelSQLiteData(Context context) {
        super(context, "ms_channel.db", null, 1);
        this.context = context;
    }

    public static synchronized ChannelSQLiteData getInstance() {
        Context context = ApplicationCache.get();
        // A new helper is built whenever the cached application context differs from the one this
        // instance was made with.
        if (instance == null || instance.context != context) {
            instance = new ChannelSQLiteData(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // playerId is the primary key, which lets insertUser's CONFLICT_REPLACE overwrite an
        // existing player's row; userInfo holds the Gson JSON of the login bean.
        db.execSQL("CREATE TABLE user (playerId TEXT PRIMARY KEY, accessToken TEXT, tokenType TEXT,"
                + " refreshToken TEXT, loginTime TEXT, userInfo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the player, or replaces the row of a player already stored.
     */
    public void insertUser(String playerId, String accessToken, String tokenType, String refreshToken,
                           String loginTime, MsLoginResultBean bean) {
        ContentValues values = new ContentValues();
        values.put("playerId", playerId);
        values.put("accessToken", accessToken);
        values.put("tokenType", tokenType);
        values.put("refreshToken", refreshToken);
        values.put("loginTime", loginTime);
        values.put("userInfo", MSGson.newGson().toJson(bean));
        // The first getWritableDatabase call creates the file and runs onCreate; a second insert
        // for the same playerId replaces the first row entirely.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
