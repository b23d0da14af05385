/*
 * Starts the Spring Boot application, inserts one Greeting through the "order" and the "user"
 * SqlSessionTemplate, then prints what findAll returns from each. The mapper for a key is looked
 * up anew on each call to dao. The try-with-resources closes the context after printing, so the
 * program ends there.
 */
package com.calnelor.xplatdata.example;

import java.util.List;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Writes a row through each data source's SqlSessionTemplate, prints what each database holds and exits.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            List<String> keys = List.of("order", "user");
            for (String key : keys) {
                Greeting greeting = new Greeting();
                // The text names the key, so the printed lists show which database each row was
                // written to.
                greeting.text = "written to " + key;
                dao(context, key).insert(greeting);
            }
            for (String key : keys) {
                System.out.println(key + " holds " + dao(context, key).findAll().stream().map(greeting -> greeting.text).toList());
            }
        }
    }

    /**
     * Bean names are the key plus "SqlSessionTemplate", so "order" looks up
     * "orderSqlSessionTemplate".
     */
    private static GreetingDao dao(ConfigurableApplicationContext context, String key) {
        return context.getBean(key + "SqlSessionTemplate", SqlSessionTemplate.class).getMapper(GreetingDao.class);
    }
}
