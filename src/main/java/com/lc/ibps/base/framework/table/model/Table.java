package com.lc.ibps.base.framework.table.model;

/**
 * 数据表实体
 *
 */
public class Table {
}
