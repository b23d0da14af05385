package com.calnelor.xplatdata.mybatis.multiple.bean;

import org.mybatis.spring.boot.autoconfigure.MybatisProperties;

/**
 * The mybatis block of one named data source: MyBatis's own settings, bound per entry.
 */
public class MultipleMybatis extends MybatisProperties {
}
