/*
 * Binds xplat.first.datasource properties into a bean named firstDataSourceProperties. It is not
 * primary, so inject it by name or qualifier.
 */
package com.calnelor.xplatdata.mybatis.properties;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "xplat.first.datasource")
@Component("firstDataSourceProperties")
public class FirstDataSourceProperties extends DataSourceProperties {
}
