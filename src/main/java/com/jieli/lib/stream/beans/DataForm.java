/*
 * Holds an id, a command and its parameters as strings, with plain getters and setters and a
 * toString that lists only the fields that are set.
 */
package com.jieli.lib.stream.beans;

import android.text.TextUtils;

/**
 * 数据格式定义
 */
public class DataForm {

    private String id;

    /**
     * 命令
     */
    private String cmd;

    /**
     * 参数
     */
    private String params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Lines for null or empty fields are left out, and only params has no trailing newline: id
        // "1", cmd null and params "a" give "id : 1\nparams : a", and all empty gives "".
        String data = "";

        if (!TextUtils.isEmpty(id)) {
            data += "id : " + id + "\n";
        }

        if (!TextUtils.isEmpty(cmd)) {
            data += "cmd : " + cmd + "\n";
        }

        if (!TextUtils.isEmpty(params)) {
            data += "params : " + params;
        }

        return data;
    }
}
