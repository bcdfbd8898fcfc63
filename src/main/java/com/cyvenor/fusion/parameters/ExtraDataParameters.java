/*
 * Carries the role data the game reports: the event kind in dataType, the role's id, name and
 * level, its server, and two timestamps. It is a plain holder with a getter and setter per field.
 * The user plug-in's submitExtraData receives it together with a unique id.
 */
package com.cyvenor.fusion.parameters;

/**
 * Role data that the game submits. dataType 2 is role creation, 3 entering the game, 4 a level
 * up; 5 is not submitted to the platform.
 */
public class ExtraDataParameters {

    private int dataType;
    private String roleId;
    private String roleName;
    /**
     * The level is kept as a String, not a number, so the game passes it as text, for example
     * "12".
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Both times are longs that nothing here converts or checks; one the game never sets reads as
     * 0.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }
}
