/*
 * MyBatis mapper that inserts and lists Greeting rows for one data source.
 */
package com.calnelor.xplatdata.example;

import com.calnelor.xplatdata.base.BaseDao;

import java.util.List;

public interface GreetingDao extends BaseDao<Greeting> {
    void insert(Greeting greeting);

    List<Greeting> findAll();
}
