/*
 * Row type for GreetingDao; its one field holds the stored text.
 */
package com.calnelor.xplatdata.example;

import com.calnelor.xplatdata.base.BaseEntity;

public class Greeting implements BaseEntity {
    public String text;
}
