/*
 * Holds one answer from the device: its command number and the parameter fields after it, as
 * CommandHub builds and posts them.
 */
package com.jieli.lib.stream.beans;

/**
 * 车机对命令的应答：命令号和参数
 */
public class StateInfo {

    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String cmdNumber, String[] param) {
        this.cmdNumber = cmdNumber;
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }
}
