/*
 * Contract for producing unique ids, either as a string or as a Long.
 */
package com.lc.ibps.api.base.id;

/**
 * Id生成器
 *
 */
public interface IdGenerator {

	String getId();

	Long getUId();
}
