/*
 * Empty interface with no type parameter and no declared methods.
 */
package com.calnelor.xplatdata.base;

public interface BaseDaoExt {

}
