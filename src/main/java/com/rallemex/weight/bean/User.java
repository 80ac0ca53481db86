/*
 * Role entry held in MyApp.roleList; createRole and updateRole in DataRequest build these from
 * their request arguments plus the server's role id and picture. The empty constructor leaves
 * every field null.
 */
package com.rallemex.weight.bean;

public class User {
    /**
     * 角色ID
     */
    public String roleid;

    /**
     * 用户头像
     */
    public String pic;

    /**
     * 昵称
     */
    public String name;

    /**
     * 关联用户
     */
    public String userId;

    /**
     * 身高
     */
    public String height;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 性别
     */
    public String sex;
    /**
     * 目标体重
     */
    public String weight;

    /**
     * 年龄
     */
    public String age;
    public User() {
    }
}
