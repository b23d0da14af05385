/*
 * When xplat.multiple.enabled is "true", the constructor turns every entry of the configured
 * datasource map into four beans: a DataSource, a SqlSessionFactory, a
 * DataSourceTransactionManager and a SqlSessionTemplate, each named by the entry key followed by
 * the type's simple name. Before it registers anything, it makes sure at least one entry is
 * primary, so that entry's beans carry the primary flag. All registration happens during
 * construction, so the beans exist before the dataSource() bean method asks the context for a
 * DataSource. The class is ordered before Spring Boot's DataSourceAutoConfiguration.
 */
package com.calnelor.xplatdata.mybatis.multiple.autoconfigure;

import com.calnelor.xplatdata.mybatis.multiple.bean.MultipleDataSource;
import com.calnelor.xplatdata.mybatis.multiple.bean.MultipleHikariDataSource;
import com.calnelor.xplatdata.mybatis.multiple.bean.MultipleMybatis;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Configuration
@AutoConfigureBefore(DataSourceAutoConfiguration.class)
@AutoConfigureAfter(MultipleDataSourceProperties.class)
@ConditionalOnProperty(name = "xplat.multiple.enabled",havingValue = "true")
@EnableConfigurationProperties(MultipleDataSourceProperties.class)
public class MultipleDataSourceAutoConfigure {

    private final static Logger LOGGER = LoggerFactory.getLogger(MultipleDataSourceAutoConfigure.class);

    /**
     * Kept for registerBean, which needs the bean factory as a BeanDefinitionRegistry.
     */
    ConfigurableApplicationContext applicationContext;
    MultipleDataSourceProperties properties;

    public MultipleDataSourceAutoConfigure(ApplicationContext applicationContext, MultipleDataSourceProperties properties){
        //默认数据源
        this.properties = properties;
        // The cast throws ClassCastException if the context passed in is not a
        // ConfigurableApplicationContext.
        this.applicationContext = (ConfigurableApplicationContext)applicationContext;

        // This must run before registration, because registerDataSource reads each entry's primary
        // flag when it builds that entry's bean definitions.
        if(!this.hasPrimary()){
            this.setDefaultPrimary();
        }

        // Entries are processed in the map's iteration order. Each entry goes through
        // createDataSource, the factory, the transaction manager and the template.
        this.properties.getDatasource().entrySet().forEach(
                entry -> this.registerDataSource(this.applicationContext.getBeanFactory(),entry));

    }

    /**
     * This is only created if no DataSource bean was found when the condition was checked. It
     * returns whatever the context resolves by type; when several registered DataSources qualify,
     * Spring chooses the one marked primary.
     */
    @Bean
    @ConditionalOnMissingBean(DataSource.class)
    public DataSource dataSource() {
        //默认数据源
        LOGGER.info("Init HikariDataSourceFirst");
        return this.applicationContext.getBean(DataSource.class);
    }

    /**
     * Several entries may be primary at once, and each of them then registers primary beans.
     * Example: entries a (false) and b (true) give true, so a is left unchanged.
     */
    private boolean hasPrimary(){
        return properties.getDatasource().entrySet().stream()
                .anyMatch(entry->entry.getValue().isPrimary());
    }

    private void setDefaultPrimary(){
        // Does nothing when the datasource map is empty. The map is a LinkedHashMap, so "first"
        // follows configuration order.
        this.properties.getDatasource().entrySet().stream().findFirst()
                .ifPresent(entry -> entry.getValue().setPrimary(true));
    }

    /**
     * Order matters: the template wraps the factory built earlier. Any exception from building the
     * factory, including a NullPointerException when the entry has no mybatis section, is rethrown
     * as IllegalStateException.
     */
    private void registerDataSource(ConfigurableListableBeanFactory configurableListableBeanFactory,
                                    Map.Entry<String, MultipleDataSource> entry){

        boolean primary = entry.getValue().isPrimary();
        // createDataSource stores the pool back on the entry, so the getHikari() calls below
        // return this same instance. The DataSource, the factory and the transaction manager
        // therefore all share one pool.
        DataSource dataSource = this.createDataSource(entry.getValue());

        registerBean(entry.getKey(),DataSource.class,dataSource, primary);

        SqlSessionFactory sqlSessionFactory = null;

        // A failed factory stops the start with its cause.
        try {
            sqlSessionFactory = this.createSqlSessionFactory(entry.getValue().getHikari(),entry.getValue().getMybatis());
            registerBean(entry.getKey(),SqlSessionFactory.class, sqlSessionFactory,primary);
        }catch (Exception e){
            throw new IllegalStateException("Init " + entry.getKey() + "SqlSessionFactory failed", e);
        }

        DataSourceTransactionManager dataSourceTransactionManager = createDataSourceTransactionManager(entry.getValue().getHikari());

        registerBean(entry.getKey(),DataSourceTransactionManager.class,dataSourceTransactionManager,primary);

        SqlSessionTemplate sqlSessionTemplate = this.createSqlSessionTemplate(sqlSessionFactory);

        registerBean(entry.getKey(),SqlSessionTemplate.class,sqlSessionTemplate,primary);
    }

    /**
     * Example: key "order" with SqlSessionTemplate gives the name "orderSqlSessionTemplate". The
     * definition's supplier returns the object that was already built, so the container hands out
     * this instance and does not construct a new one.
     */
    private <T> void registerBean(String key,Class<T> tClass, T bean, boolean primary){

        String beanName = key+tClass.getSimpleName();

        LOGGER.info("Init " + beanName);

        // This cast only works because the bean factory of a configurable context also implements
        // BeanDefinitionRegistry.
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry)applicationContext.getBeanFactory();

        BeanDefinition beanDefinition = BeanDefinitionBuilder.genericBeanDefinition(tClass,()->bean).getBeanDefinition();

        if(primary)
            beanDefinition.setPrimary(true);

        beanDefinitionRegistry.registerBeanDefinition(beanName,beanDefinition);
    }

    /**
     * An explicitly configured hikari pool is reused as it is. Otherwise a
     * MultipleHikariDataSource is built from this entry and saved on it.
     */
    private DataSource createDataSource(MultipleDataSource dataSourceProperties) {
        if(dataSourceProperties.getHikari() == null){
            dataSourceProperties.setHikari(new MultipleHikariDataSource(dataSourceProperties));
        }
        return dataSourceProperties.getHikari();
    }

    /**
     * Each MyBatis setting is applied only when it is present. The config location is checked with
     * hasText, so "   " is skipped, while the package settings are checked with hasLength, so a
     * value of only spaces is still passed on. getObject() then builds the factory, and any
     * failure propagates to registerDataSource.
     */
    private SqlSessionFactory createSqlSessionFactory(DataSource dataSource,MultipleMybatis properties) throws Exception {
        SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
        factory.setDataSource(dataSource);
        if (StringUtils.hasText(properties.getConfigLocation())) {
            factory.setConfigLocation(this.getResource(properties.getConfigLocation()));
        }
        if (properties.getConfigurationProperties() != null) {
            factory.setConfigurationProperties(properties.getConfigurationProperties());
        }
        if (StringUtils.hasLength(properties.getTypeAliasesPackage())) {
            factory.setTypeAliasesPackage(properties.getTypeAliasesPackage());
        }
        if (properties.getTypeAliasesSuperType() != null) {
            factory.setTypeAliasesSuperType(properties.getTypeAliasesSuperType());
        }
        if (StringUtils.hasLength(properties.getTypeHandlersPackage())) {
            factory.setTypeHandlersPackage(properties.getTypeHandlersPackage());
        }
        if (!ObjectUtils.isEmpty(properties.resolveMapperLocations())) {
            factory.setMapperLocations(properties.resolveMapperLocations());
        }

        return factory.getObject();
    }

    /**
     * This resolves a single location such as a classpath: path; wildcard patterns are not
     * expanded here.
     */
    private Resource getResource(String location) {
        return new PathMatchingResourcePatternResolver().getResource(location);
    }

    private DataSourceTransactionManager createDataSourceTransactionManager(DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }


    private SqlSessionTemplate createSqlSessionTemplate(SqlSessionFactory sqlSessionFactory) {
        return new SqlSessionTemplate(sqlSessionFactory);
    }
}
