package com.calnelor.xplatdata.base;

/**
 * Marker interface for the entities that a BaseDao is typed by; declares no methods.
 */
public interface BaseEntity {

}
