package com.lc.ibps;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试用的应用，与真实应用一样扫描com.lc.ibps
 *
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class TestApplication {
}
