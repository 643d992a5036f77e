package com.elnezo.honor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The season of the honor page: its name, time, whether it is still running, and one medal per
 * level in level order.
 */
public class HonorSeasonInfo implements Serializable {
    String name;
    String time;
    boolean active;
    List<Medal> medal;

    public boolean getActive() {
        return active;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public static class Medal implements Serializable {
        int level;
        String icon;

        public int getLevel() {
            return level;
        }

        public String getIcon() {
            return icon;
        }
    }
}
