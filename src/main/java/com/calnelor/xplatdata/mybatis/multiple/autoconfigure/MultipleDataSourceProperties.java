/*
 * Binds the xplat.multiple properties: an enabled flag and a map from name to per-datasource
 * settings. The map keys become the bean-name prefixes used by the auto-configuration.
 */
package com.calnelor.xplatdata.mybatis.multiple.autoconfigure;

import com.calnelor.xplatdata.mybatis.multiple.bean.MultipleDataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("xplat.multiple")
public class MultipleDataSourceProperties {
    /**
     * This placeholder has no default, so startup fails if xplat.multiple.enabled is not defined.
     */
    @Value("${xplat.multiple.enabled}")
    boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, MultipleDataSource> getDatasource() {
        return datasource;
    }

    public void setDatasource(Map<String, MultipleDataSource> datasource) {
        this.datasource = datasource;
    }

    /**
     * Starts empty, never null.
     */
    Map<String,MultipleDataSource> datasource = new LinkedHashMap<>();
}
