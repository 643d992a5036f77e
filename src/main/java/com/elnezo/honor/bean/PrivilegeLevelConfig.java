package com.elnezo.honor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The privileges of one honor level, one page of the privilege pager.
 */
public class PrivilegeLevelConfig implements Serializable {
    int level;
    List<Privilege> privilege;

    public int getLevel() {
        return level;
    }

    public List<Privilege> getPrivilege() {
        return privilege;
    }

    /**
     * One privilege card: its name, a line of description, an icon URL, and whether the user holds
     * it.
     */
    public static class Privilege implements Serializable {
        String name;
        String desc;
        String icon;
        boolean active;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isActive() {
            return active;
        }
    }
}
