/*
 * Settings for one named datasource: Spring Boot's standard DataSourceProperties plus a MyBatis
 * section, an optional hikari pool and a primary flag. The auto-configuration fills in the pool
 * when it is absent and may set primary on the first entry.
 */
package com.calnelor.xplatdata.mybatis.multiple.bean;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;

public class MultipleDataSource extends DataSourceProperties {

    MultipleMybatis mybatis;

    MultipleHikariDataSource hikari;

    /**
     * Defaults to false; it only becomes true through configuration or through the
     * auto-configuration's default-primary step.
     */
    boolean primary = false;

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public MultipleHikariDataSource getHikari() {
        return hikari;
    }

    public void setHikari(MultipleHikariDataSource hikari) {
        this.hikari = hikari;
    }

    public MultipleMybatis getMybatis() {
        return mybatis;
    }

    public void setMybatis(MultipleMybatis mybatis) {
        this.mybatis = mybatis;
    }


}
