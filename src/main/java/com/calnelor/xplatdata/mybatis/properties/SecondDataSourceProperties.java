/*
 * Binds xplat.second.datasource properties into a bean named secondDataSourceProperties. It is not
 * primary, so inject it by name or qualifier.
 */
package com.calnelor.xplatdata.mybatis.properties;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "xplat.second.datasource")
@Component("secondDataSourceProperties")
public class SecondDataSourceProperties extends DataSourceProperties {
}
