package com.zysdk.service.entity;

/**
 * A role report when the role levels up: a login report's fields and the role's creation time.
 */
public class LevelUpParams extends LoginParams {

    private String roleCTime;

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleCTime() {
        return roleCTime;
    }
}
