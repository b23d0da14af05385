/*
 * Tests the multiple-data-source auto-configuration with an ApplicationContextRunner. The base
 * runner binds two entries: "order" by plain url and username, "user" by a hikari block. Both
 * entries get the same mybatis settings. The enabled runner adds the switch. The tests check four
 * beans per key with rollback and isolation on their own databases, which bean answers to
 * "dataSource", and that without the switch Spring Boot's own pool stays.
 */
package com.calnelor.xplatdata.mybatis.multiple.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.zaxxer.hikari.HikariDataSource;

import java.util.List;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

class MultipleDataSourceAutoConfigureTest {

    @EnableAutoConfiguration
    static class Application {
    }

    /**
     * Appended to each H2 url so the note table exists on connect; IF NOT EXISTS lets later
     * connections reuse it. The url names differ by key, so order and user are separate in-memory
     * databases.
     */
    private static final String TABLE = ";INIT=CREATE TABLE IF NOT EXISTS note(text VARCHAR(20))";

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(Application.class)
            .withPropertyValues(
                    "xplat.multiple.datasource.order.url=jdbc:h2:mem:order" + TABLE,
                    "xplat.multiple.datasource.order.username=sa",
                    "xplat.multiple.datasource.user.hikari.jdbc-url=jdbc:h2:mem:user" + TABLE,
                    "xplat.multiple.datasource.user.hikari.pool-name=userPool")
            .withPropertyValues(Stream.of("order", "user").flatMap(key -> Stream.of(
                    "xplat.multiple.datasource." + key + ".mybatis.mapper-locations=classpath:mapper/*.xml",
                    "xplat.multiple.datasource." + key + ".mybatis.type-aliases-package=" + Note.class.getPackageName(),
                    "xplat.multiple.datasource." + key + ".mybatis.type-aliases-super-type=com.calnelor.xplatdata.base.BaseEntity"))
                    .toArray(String[]::new));

    /**
     * withPropertyValues returns a new runner, so runner itself stays without the switch for the
     * switched-off test.
     */
    private final ApplicationContextRunner enabled = runner.withPropertyValues("xplat.multiple.enabled=true");

    @Test
    void eachKeyGetsItsBeansOnItsOwnDatabase() {
        enabled.run(context -> {
            // For example, "order" plus "DataSource" gives "orderDataSource".
            for (String bean : List.of("DataSource", "SqlSessionFactory", "DataSourceTransactionManager", "SqlSessionTemplate")) {
                assertThat(context).hasBean("order" + bean).hasBean("user" + bean);
            }
            // The user pool name shows that the hikari block is bound onto that key's pool.
            assertThat(context.getBean("userDataSource", HikariDataSource.class).getPoolName()).isEqualTo("userPool");

            NoteDao order = dao(context, "order");
            order.insert(note("written"));
            // The order transaction manager must wrap the same data source as the order template,
            // or the rollback below would not undo the insert.
            new TransactionTemplate(context.getBean("orderDataSourceTransactionManager", PlatformTransactionManager.class))
                    .executeWithoutResult(status -> {
                        order.insert(note("rolled back"));
                        status.setRollbackOnly();
                    });

            // Only the row written outside the rolled-back transaction is left.
            assertThat(order.findAll()).extracting(note -> note.text).containsExactly("written");
            // The user database stays empty, so the order inserts reached only the order database.
            assertThat(dao(context, "user").findAll()).isEmpty();
        });
    }

    @Test
    void dataSourceIsTheFirstEntryUnlessAnotherIsPrimaryOrTheApplicationHasItsOwn() {
        // With no primary flag, the first entry, order, serves as "dataSource".
        enabled.run(context ->
                assertThat(context.getBean("dataSource")).isSameAs(context.getBean("orderDataSource")));
        enabled.withPropertyValues("xplat.multiple.datasource.user.primary=true").run(context ->
                assertThat(context.getBean("dataSource")).isSameAs(context.getBean("userDataSource")));
        DataSource own = new DriverManagerDataSource();
        // An application's own "dataSource" bean wins over the entries.
        enabled.withBean("dataSource", DataSource.class, () -> own).run(context ->
                assertThat(context.getBean("dataSource")).isSameAs(own));
        // This runner binds no entries, yet the switch alone still keeps the application's bean.
        new ApplicationContextRunner().withUserConfiguration(Application.class).withPropertyValues("xplat.multiple.enabled=true")
                .withBean("dataSource", DataSource.class, () -> own).run(context ->
                        assertThat(context.getBean("dataSource")).isSameAs(own));
    }

    @Test
    void switchedOffLeavesSpringBootsOwnDataSource() {
        // A missing switch and an explicit false are both checked as off.
        Stream.of(runner, runner.withPropertyValues("xplat.multiple.enabled=false")).forEach(off ->
                off.withPropertyValues("spring.datasource.url=jdbc:h2:mem:boot").run(context -> {
                    assertThat(context).doesNotHaveBean(MultipleDataSourceAutoConfigure.class).doesNotHaveBean("orderDataSource");
                    // Boot's default pool is Hikari, built from spring.datasource.url.
                    assertThat(context.getBean("dataSource", HikariDataSource.class).getJdbcUrl()).isEqualTo("jdbc:h2:mem:boot");
                }));
    }

    /**
     * The mapper is bound to that key's template, so its statements run on that key's database.
     */
    private static NoteDao dao(ApplicationContext context, String key) {
        return context.getBean(key + "SqlSessionTemplate", SqlSessionTemplate.class).getMapper(NoteDao.class);
    }

    private static Note note(String text) {
        Note note = new Note();
        note.text = text;
        return note;
    }
}
