package com.jieli.lib.stream.util;

/**
 * 工具类的公共类型
 */
public interface ICommon {
}
