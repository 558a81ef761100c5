package com.lc.ibps.base.framework.table;

/**
 * 通用Dao操作
 *
 */
public interface ICommonDao<T> {
}
