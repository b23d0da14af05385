/*
 * Empty generic interface whose type parameter must extend BaseEntity; it declares no methods.
 */
package com.calnelor.xplatdata.base;

public interface BaseDao<TEntity extends BaseEntity>{

}
