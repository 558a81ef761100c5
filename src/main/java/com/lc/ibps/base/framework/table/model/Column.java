package com.lc.ibps.base.framework.table.model;

/**
 * 数据表列实体
 *
 */
public class Column {
}
