/*
 * Declares only setters, so each implementation is handed its JDBC template, DAO, dialect and
 * configuration from outside instead of creating them.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.config.DatabaseCommonConfig;

import org.springframework.jdbc.core.JdbcTemplate;

public interface IDbType {
	/**
	 * 设置JDBC操作模板。
	 * @param jdbcTemplate
	 */
	void setJdbcTemplate(JdbcTemplate jdbcTemplate);

	/**
	 * 设置通用Dao操作。
	 * @param commonDao
	 */
	void setCommonDao(ICommonDao<?>  commonDao);
	
	/**
	 * 设置所需要使用的数据库方言。
	 * @param dialect
	 */
	void setDialect(IDialect dialect);
	
	/**
	 * Sets the shared database configuration; the interface fixes no order for calling this and
	 * the other setters.
	 */
	void setDatabaseCommonConfig(DatabaseCommonConfig databaseCommonConfig);
}
