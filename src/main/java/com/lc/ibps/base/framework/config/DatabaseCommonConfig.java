/*
 * Holds database-layer switches read from Spring properties, each with a default:
 * special-character filtering and count-query optimization are on, while field-value checks,
 * expression exceptions, SQL escaping and table-meta case-when are off. Values are injected into
 * private fields and exposed only through getters, so other beans read them after this one is
 * built.
 */
package com.lc.ibps.base.framework.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DatabaseCommonConfig {
	
	/** 特殊空格 */
	private final static String SPECIAL_SPACE = "[\\s`~!#$^&*|\\[\\]'+<>=?!/\\\\]";
	/**
	 * 过滤器启用
	 */
	@Value("${special.enable:true}")
	private boolean specialEnable;
	
	/**
	 * 字段值的特殊字符校验
	 */
	@Value("${special.value.enable:false}")
	private boolean specialValueEnable;
	
	
	/** 
	 * 表达式特殊字符异常控制:异常/直接丢弃  true 异常；false 丢弃
	 */
	@Value("${expression.special.exception:false}")
	private boolean expressionSpecialException;
	
	/**
	 * 特殊字符SQL转义控制：true 转义；false 忽略
	 */
	@Value("${escape.enable:false}")
	private boolean escapeEnable;
	
	/**
	 * Both the placeholder default and the field initializer use the same regex character class,
	 * so the value is the same whether or not the property is set; it matches one whitespace or
	 * listed punctuation character.
	 */
	@Value("${expression.special:"+ SPECIAL_SPACE +"}")
	private String expressionSpecial = SPECIAL_SPACE;
	
	/**
	 * 启用sql优化
	 */
	@Value("${com.lc.db.mybatis.jsql.count.optimize.enabled:true}")
	private boolean jsqlOptimizeEnabled;
	
	/**
	 * tableMeta启用casewhen
	 */
	@Value("${com.lc.db.mybatis.table.meta.case-when.enabled:false}")
	private boolean tableMetaCaseWhenEnabled;
	
	
	public boolean isSpecialEnable() {
		return specialEnable;
	}

	public boolean isSpecialValueEnable() {
		return specialValueEnable;
	}
	
	public boolean isExpressionSpecialException() {
		return expressionSpecialException;
	}
	
	public boolean isEscapeEnable() {
		return escapeEnable;
	}
	
	public String getExpressionSpecial() {
		return expressionSpecial;
	}
	
	/**
	 * 是否启用sql优化
	 */
	public boolean isJsqlOptimizeEnabled() {
		return jsqlOptimizeEnabled;
	}

	/**
	 * 是否开启tableMeta的casewhen功能
	 * @return
	 */
	public boolean isTableMetaCaseWhenEnabled() {
		return tableMetaCaseWhenEnabled;
	}
	
	
}
