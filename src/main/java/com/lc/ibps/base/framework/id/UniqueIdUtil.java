/*
 * Keeps one process-wide IdGenerator in a static field and forwards id requests to it, so
 * setIdGenerator must run before getId or getUId.
 */
package com.lc.ibps.base.framework.id;

import com.lc.ibps.api.base.id.IdGenerator;

/**
 * Id生成工具类
 * <pre>
 * 使用方式:
 * 1.在业务代码中主动引入本类，
 * 2.具体使用 UniqueIdUtil.getId() 或者 UniqueIdUtil.getUId()
 * </pre>
 *
 */
public class UniqueIdUtil {

    /**
     * 使用最后设置进来的Id生成器
     */
    private static IdGenerator idGenerator;

    /**
     * Overwrites any earlier generator, so later calls from every caller use this one.
     */
    public static void setIdGenerator(IdGenerator generator) {
        idGenerator = generator;
    }

    public static IdGenerator getIdGenerator() {
        return idGenerator;
    }

    public static String getId() {
        return idGenerator.getId();
    }

    public static Long getUId() {
        return idGenerator.getUId();
    }

}
