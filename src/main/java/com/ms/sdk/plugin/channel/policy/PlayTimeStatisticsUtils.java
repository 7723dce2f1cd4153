/*
 * Tracks, per player and per calendar date, play begin and end times and a pay amount, and sums
 * them over date ranges. Each player's records are loaded once from the SPUtils "playTime" store
 * as a Gson JSON list and then cached in PlayTimeMap. Every public method first calls setPlayerID,
 * which points CurrentPlayTimeMap at that player's map, and the private helpers read only that
 * map. playEnd and setPayAmount write the current player's list back to the store; playBegin
 * changes only memory. Both the queries and the saved list see at most the 31 newest dates.
 */
package com.ms.sdk.plugin.channel.policy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.utils.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PlayTimeStatisticsUtils {
    private static final String TAG = "MS-SDK:PlayTimeStatisticsUtils";
    /**
     * Created on the first getInstance call; the constructor is also public, and any separately
     * built instance keeps its own cache.
     */
    private static PlayTimeStatisticsUtils instance = null;
    private PlayTimeStatisticsUtils loginUnderAgeConfig = null;

    public static PlayTimeStatisticsUtils getInstance() {
        if (null == instance) {
            instance = new PlayTimeStatisticsUtils();
        }
        return instance;
    }

    public PlayTimeStatisticsUtils() {
    }

    //用户ID	 <date,data>
    private HashMap<String, HashMap<String, PlaytimeEveryday>> PlayTimeMap = new HashMap<>();
    /**
     * Null until the first setPlayerID call, so the private helpers depend on that call having
     * been made.
     */
    private HashMap<String, PlaytimeEveryday> CurrentPlayTimeMap;
    private String playerID;

    /**
     * Any exception while reading or parsing still leaves the player with an empty map, so later
     * lookups never find the key missing.
     */
    private void loadData(String playerID) {
        try {
            String json = SPUtils.getInstance("playTime").getString(playerID);
            Gson gson = new Gson();
            List<PlaytimeEveryday> list = gson.fromJson(json, new TypeToken<List<PlaytimeEveryday>>() {
            }.getType());
            HashMap<String, PlaytimeEveryday> dataMap = new HashMap<>();
            for (PlaytimeEveryday playtimeEveryday : list
                    ) {
                // Keyed by the stored date string; if a date appears twice, the later list element
                // wins.
                dataMap.put(playtimeEveryday.getDate(), playtimeEveryday);
            }
            PlayTimeMap.put(playerID, dataMap);
        } catch (Exception e) {
            PlayTimeMap.put(playerID, new HashMap<String, PlaytimeEveryday>());
        }
    }

    /**
     * Writes the current player's list under the given key, so callers must have just selected the
     * same id; dates beyond the 31 newest are dropped from storage but stay in memory until the
     * next load.
     */
    private void saveData(String playerID) {
        List<PlaytimeEveryday> list = getPlayTimeList();
        Gson gson = new Gson();
        String listJson = gson.toJson(list);
        SPUtils.getInstance("playTime").put(playerID, listJson);
    }

    /**
     * Loads only when this id is not yet cached, so repeated calls reuse the in-memory map and
     * keep unsaved changes.
     */
    public void setPlayerID(String playerID) {
        if (!PlayTimeMap.containsKey(playerID)) {
            loadData(playerID);
        }
        CurrentPlayTimeMap = PlayTimeMap.get(playerID);
    }

    /**
     * Nothing is persisted here; the begin time reaches storage only with the next playEnd or
     * setPayAmount for this player.
     */
    public void playBegin(long timeBegin, String playerID) {
        setPlayerID(playerID);
        PlaytimeEveryday playtimeEveryday = getPlayTimeEveryday(DateUtils.getDateAsStr(timeBegin));
        playtimeEveryday.setPlayBegin(timeBegin);
        MSLog.i(TAG, "playBegin,playerID:" + playerID + ",timeBegin:" + timeBegin);
    }

    public void playEnd(long timeEnd, String playerID) {
        setPlayerID(playerID);
        // The entry is chosen by the date of timeEnd, so a session that crosses midnight ends on a
        // different day's entry than the one playBegin updated.
        PlaytimeEveryday playtimeEveryday = getPlayTimeEveryday(DateUtils.getDateAsStr(timeEnd));
        MSLog.i(TAG, "playEnd,playerID:" + playerID + ",playtime:" + (timeEnd - playtimeEveryday.getPlayBegin()));
        playtimeEveryday.setPlayEnd(timeEnd);
        //存本地
        saveData(playerID);
    }

    /**
     * Sums the stored play time of dates from the start of day (day - 1) days ago through now. For
     * example, day = 3 covers today and the two previous dates, day = 1 covers today only, and day
     * = 0 puts the start after now and returns 0.
     */
    public long getPlayTime(int day, String playerID) {
        setPlayerID(playerID);
        long playtime = 0;
        List<PlaytimeEveryday> list = getPlayTimeList();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long queryPlayTimeEnd = System.currentTimeMillis();
        long queryPlayTimeBegin = queryPlayTimeEnd - (day - 1) * 24L * 60 * 60 * 1000;
        try {
            // Formatting and re-parsing the date string drops the time of day. Without this, the
            // earliest date's midnight-stamped entry would fall before the window.
            queryPlayTimeBegin = simpleDateFormat.parse(DateUtils.getDateAsStr(queryPlayTimeBegin)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.size(); i++) {
            PlaytimeEveryday playtimeEveryday = list.get(i);
            try {
                Date date = simpleDateFormat.parse(playtimeEveryday.getDate());
                if (date.getTime() >= queryPlayTimeBegin && date.getTime() <= queryPlayTimeEnd) {
                    playtime += playtimeEveryday.getPlayTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MSLog.i(TAG, "getPlayTime ,playerID:" + playerID + ",playtime:" + playtime);
        return playtime;
    }

    /**
     * @param dayBegin "yyyy-MM-dd"
     * @param dayEnd   "yyyy-MM-dd"
     * @return total amount paid between dayBegin and dayEnd, inclusive
     */
    public Double getPayAmount(String dayBegin, String dayEnd, String playerID) {
        setPlayerID(playerID);
        Double amount = 0.d;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateBegin = null;
        Date dateEnd = null;
        try {
            dateBegin = simpleDateFormat.parse(dayBegin);
            dateEnd = simpleDateFormat.parse(dayEnd);
        } catch (ParseException e) {
            // If either string fails to parse, both bounds become the current instant. Entries
            // parse to midnight, so the range effectively matches nothing and 0.0 is returned.
            dateBegin = new Date(System.currentTimeMillis());
            dateEnd = new Date(System.currentTimeMillis());
            e.printStackTrace();
        }
        List<PlaytimeEveryday> list = getPlayTimeList();
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            PlaytimeEveryday playtimeEveryday = list.get(i);
            try {
                Date date = simpleDateFormat.parse(playtimeEveryday.getDate());
                // Both bounds and entry dates parse to midnight, so dayEnd itself is included.
                if (date.getTime() >= dateBegin.getTime() && date.getTime() <= dateEnd.getTime()) {
                    amount += list.get(i).getAmount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MSLog.i(TAG, "getPayAmount ,playerID:" + playerID + ",playtime:" + amount);
        return amount;
    }

    /**
     * Stores payAmount through setAmount on the entry for the date of time and saves at once.
     */
    public void setPayAmount(long time, String playerID, Double payAmount) {
        setPlayerID(playerID);
        PlaytimeEveryday playtimeEveryday = getPlayTimeEveryday(DateUtils.getDateAsStr(time));
        playtimeEveryday.setAmount(payAmount);
        //存本地
        saveData(playerID);
    }

    //获取当前日期类
    private PlaytimeEveryday getPlayTimeEveryday(String date) {
        // A date seen for the first time gets a new entry, so every write or lookup for a new date
        // grows the map.
        if (!CurrentPlayTimeMap.containsKey(date)) {
            //新建
            CurrentPlayTimeMap.put(date, new PlaytimeEveryday(date));
        }
        return CurrentPlayTimeMap.get(date);
    }

    //获取 dateList
    private List<PlaytimeEveryday> getPlayTimeList() {
        List<PlaytimeEveryday> list = new ArrayList<>();
        for (Map.Entry<String, PlaytimeEveryday> entry : CurrentPlayTimeMap.entrySet()) {
            list.add(entry.getValue());
        }
        // Sorts newest date first by returning 1 when p2 is later; an unparseable date makes the
        // comparison return 0.
        Collections.sort(list, new Comparator<PlaytimeEveryday>() {
            //重写内部类compare方法按照从大到小排列
            @Override
            public int compare(PlaytimeEveryday p1, PlaytimeEveryday p2) {
                //p1从大到小，t2-t1,从小到大则相反
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date d1 = simpleDateFormat.parse(p1.getDate());
                    Date d2 = simpleDateFormat.parse(p2.getDate());
                    long t1 = d1.getTime();
                    long t2 = d2.getTime();
                    return (t2 - t1) > 0 ? 1 : -1;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return 0;
            }
        });
        // Keeps the 31 newest dates; with 32 stored dates, the oldest is left out of both queries
        // and the saved JSON.
        while (list.size() > 31) {
            //将最老的去掉
            list.remove(list.size() - 1);
        }
        return list;
    }

    //单元测试
    public void test() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        long timetoday = calendar.getTimeInMillis();
        for (int i = 0; i < 32; i++) {
            playBegin(timetoday, "10000");
            playEnd(timetoday + 1000 * 100, "10000");
            setPayAmount(timetoday, "10000", 10.0d);
            timetoday = timetoday - 1000 * 60 * 60 * 48;
        }


        // With entries every other day, getPlayTime(3) sums only the entries for today and two
        // days ago.
        MSLog.i("PlayTimeStatisticsUtils", "playTime:" + getPlayTime(3, "10000") + ",playerID:10000");
        String today = DateUtils.getDateAsStr(System.currentTimeMillis());
        MSLog.i("PlayTimeStatisticsUtils", today + "--" + today + ";payAmount：" + PlayTimeStatisticsUtils.getInstance().getPayAmount(today, today, "10000"));
        String weekStart = DateUtils.getWeekStart();
        MSLog.i("PlayTimeStatisticsUtils", weekStart + "--" + today + ";payAmount：" + PlayTimeStatisticsUtils.getInstance().getPayAmount(weekStart, today, "10000"));
        // Takes the year-month prefix of the yyyy-MM-dd string the other methods parse and appends
        // the first day.
        String monthStart = today.substring(0, 7) + "-01";
        MSLog.i("PlayTimeStatisticsUtils", monthStart + "--" + today + ";payAmount：" + PlayTimeStatisticsUtils.getInstance().getPayAmount(monthStart, today, "10000"));
        String yearStart = today.substring(0, 4) + "-01-01";
        MSLog.i("PlayTimeStatisticsUtils", yearStart + "--" + today + ";payAmount：" + PlayTimeStatisticsUtils.getInstance().getPayAmount(yearStart, today, "10000"));
    }
}
