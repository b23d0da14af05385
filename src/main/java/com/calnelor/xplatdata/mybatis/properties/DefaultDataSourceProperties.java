/*
 * Binds spring.datasource properties into a bean named dataSourceProperties. It is marked primary,
 * so injecting by the DataSourceProperties type picks it over the other subclasses.
 */
package com.calnelor.xplatdata.mybatis.properties;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "spring.datasource")
@Primary
@Component("dataSourceProperties")
public class DefaultDataSourceProperties extends DataSourceProperties {
}
