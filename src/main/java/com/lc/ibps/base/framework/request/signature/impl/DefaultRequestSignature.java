package com.lc.ibps.base.framework.request.signature.impl;

/**
 * 默认的请求签名
 *
 */
public class DefaultRequestSignature {
}
