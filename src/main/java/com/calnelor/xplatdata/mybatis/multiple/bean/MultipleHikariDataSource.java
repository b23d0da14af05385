package com.calnelor.xplatdata.mybatis.multiple.bean;

import com.zaxxer.hikari.HikariDataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;

/**
 * The hikari pool of one named data source; the pool starts on first use.
 */
public class MultipleHikariDataSource extends HikariDataSource {

    public MultipleHikariDataSource() {
    }

    /**
     * Takes the connection settings of an entry that has no hikari block.
     */
    public MultipleHikariDataSource(DataSourceProperties properties) {
        // The determine methods fall back to Spring Boot's derived values when a setting is unset,
        // such as a driver class taken from the URL.
        setJdbcUrl(properties.determineUrl());
        setUsername(properties.determineUsername());
        setPassword(properties.determinePassword());
        setDriverClassName(properties.determineDriverClassName());
    }
}
