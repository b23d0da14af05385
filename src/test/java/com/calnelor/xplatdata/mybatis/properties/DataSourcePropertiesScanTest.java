/*
 * Checks that scanning the properties package with auto-configuration on yields three
 * DataSourceProperties beans. The default bean binds spring.datasource, and "first" and "second"
 * bind their xplat prefixes. Each bean is checked by its url. A lookup by type must resolve to the
 * default bean.
 */
package com.calnelor.xplatdata.mybatis.properties;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.ComponentScan;

class DataSourcePropertiesScanTest {

    @EnableAutoConfiguration
    @ComponentScan("com.calnelor.xplatdata.mybatis.properties")
    static class Application {
    }

    @Test
    void scannedBeansBindTheirOwnPrefixesAndTheDefaultIsPrimary() {
        new ApplicationContextRunner().withUserConfiguration(Application.class)
                .withPropertyValues("spring.datasource.url=jdbc:h2:mem:main",
                        "xplat.first.datasource.url=jdbc:h2:mem:first",
                        "xplat.second.datasource.url=jdbc:h2:mem:second")
                .run(context -> {
                    assertThat(context.getBean("dataSourceProperties", DataSourceProperties.class).getUrl()).isEqualTo("jdbc:h2:mem:main");
                    assertThat(context.getBean("firstDataSourceProperties", DataSourceProperties.class).getUrl()).isEqualTo("jdbc:h2:mem:first");
                    assertThat(context.getBean("secondDataSourceProperties", DataSourceProperties.class).getUrl()).isEqualTo("jdbc:h2:mem:second");
                    // With three candidates, a lookup by type succeeds only if one of them is
                    // primary, so getting "dataSourceProperties" shows that it is the primary one.
                    assertThat(context.getBean(DataSourceProperties.class)).isSameAs(context.getBean("dataSourceProperties"));
                });
    }
}
