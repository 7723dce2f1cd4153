/*
 * Plain Gson model of a session-info answer: top-level contact and login-type strings plus nested
 * account, player, session and game objects. Gson fills the private fields directly, and
 * setPlayerFlag is the only method that changes a value afterwards. Keys missing from the JSON
 * leave strings and objects null and numbers 0.
 */
package com.ms.sdk.plugin.login.bean;

import java.util.Map;

/**
 * The server's session info of a logged-in player (Gson target of the session-info answer).
 */
public class MsLoginResultBean {
    private String phone;
    private String nickName;
    private String realName;
    private String idCard;
    private String currentLoginType;
    /**
     * Each nested object is null when the answer omits it, so callers must check it before reading
     * through it.
     */
    private Account account;
    private Player player;
    private Session session;
    private Game game;

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getCurrentLoginType() {
        return currentLoginType;
    }

    public Account getAccount() {
        return account;
    }

    public Player getPlayer() {
        return player;
    }

    public Session getSession() {
        return session;
    }

    public Game getGame() {
        return game;
    }

    public static class Account {
        private String userId;
        private String phone;
        /**
         * These flags arrive as ints; a missing key reads as 0.
         */
        private int hasPassword;
        private int isVisitor;

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public int getHasPassword() {
            return hasPassword;
        }

        public int getIsVisitor() {
            return isVisitor;
        }
    }

    public static class Player {
        private String playerId;
        private String phone;
        /**
         * Numeric flags here also read 0 when absent; apart from Gson, setPlayerFlag below is the
         * only writer.
         */
        private int playerFlag;
        private String oldDeviceId;
        private String pi;
        private int realNameFlag;
        private int isNewComer;
        private int minors;
        private String image;
        /**
         * Kept as the raw number the server sends; no unit conversion happens here.
         */
        private long loginTime;
        private int age;
        private String openId;
        private String unionid;
        /**
         * A raw Map, so Gson builds it from whatever JSON object arrives; its numbers come back as
         * Double.
         */
        private Map extend;

        public String getPlayerId() {
            return playerId;
        }

        public String getPhone() {
            return phone;
        }

        public int getPlayerFlag() {
            return playerFlag;
        }

        public void setPlayerFlag(int playerFlag) {
            this.playerFlag = playerFlag;
        }

        public String getOldDeviceId() {
            return oldDeviceId;
        }

        public String getPi() {
            return pi;
        }

        public int getRealNameFlag() {
            return realNameFlag;
        }

        public int getIsNewComer() {
            return isNewComer;
        }

        public int getMinors() {
            return minors;
        }

        public String getImage() {
            return image;
        }

        public long getLoginTime() {
            return loginTime;
        }

        public int getAge() {
            return age;
        }

        public String getOpenId() {
            return openId;
        }

        public String getUnionid() {
            return unionid;
        }

        public Map getExtend() {
            return extend;
        }
    }

    public static class Session {
        /**
         * openId appears here and in Player; the two are read separately and nothing ties them
         * together.
         */
        private String openId;
        private String sessionId;

        public String getOpenId() {
            return openId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    public static class Game {
        /**
         * The game id as a long; 0 when absent.
         */
        private long id;

        public long getId() {
            return id;
        }
    }
}
