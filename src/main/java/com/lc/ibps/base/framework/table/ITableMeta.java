package com.lc.ibps.base.framework.table;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.List;
import java.util.Map;

public interface ITableMeta {
		
	void setCurrentAlias(String alias);
	
	String getCurrentAlias();
	
	void removeCurrentAlias();

	/**
	 * 根据数据表名称，获取其表实体。
	 * @param tableName		数据表名称
	 * @return	表实体
	 */
	Table getTableByName(String tableName);
	
	/**
	 * 根据数据表名称，获取其表实体。
	 * @param tableName		数据表名称
	 * @return	表实体
	 */
	Table getTableByName(String tableName,String tableAlias);
	
	/**
	 * 根据一组数据库表名称，返回存在的表
	 * @param tableNames
	 * @return
	 */
	Map<String,String> getTablesByName(String tableNames);
	
	/**
	 * 根据一组数据库表名称，返回存在的表
	 * @param tableName
	 * @return
	 */
	List<Table> getTableModelByName(String tableName);
	/**
	 * 
	 * 根据Table约束获取表列表
	 * @param withColumns
	 * @param tableName
	 * @param page
	 * @return
	 */
	List<Table> getTableModelByName(boolean withColumns,String tableName,Page page);
	/**
	 * 根据一组数据库表名称，返回存在的表
	 * @param tableNames
	 * @return
	 */
	Map<String,String> getTablesByName(List<String> tableNames);
	
	/**
	 * 根据一组数据库表名称，返回存在的表
	 * @param tableNames
	 * @return
	 */
	List<Table> findTablesByName(List<String> tableNames);
	
	/**
	 * 根据数据表的名称，获取到数据表中列信息。
	 * @param tableName	数据表名
	 * @return	表列集合
	 */
	List<Column> getColumnsByTableName(String tableName);
	
	/**
	 * 类似于{@link #getColumnsByTableName(String)}，区别为可以指定数据表的别名。
	 * @param tableName 数据表名
	 * @param tableAlias 数据表别名
	 * @return	表列集合
	 */
	List<Column> getColumnsByTableName(String tableName,String tableAlias);
	
	/**
	 * 根据数据库字段的信息，返回对应的Java类型。
	 * @param columnMeta
	 * @return
	 */
	String getColumnType(Column columnMeta);
	
	/**
	 * 数据表{@code tableName}是否存在。
	 * @param tableName	数据表名称
	 * @return	true:存在	false:不存在
	 */
	boolean isTableExist(String tableName);
	
	/**
	 * 是否获取到表的相关信息。
	 * @return true：否	false：是
	 */
	boolean isEmpty();
	
	/**
	 * 获取数据表中的主键列。
	 * 一张表中可以有多个组合主键。
	 * @param tableName	数据表名称
	 * @return	主键列集合
	 */
	List<String> getPKColumns(String tableName);
	
	Map<String,List<String>> getPKColumns(List<String> tableNames);

}
