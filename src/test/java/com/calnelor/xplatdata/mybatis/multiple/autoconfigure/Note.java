/*
 * Row type for NoteDao; its one field holds the stored text.
 */
package com.calnelor.xplatdata.mybatis.multiple.autoconfigure;

import com.calnelor.xplatdata.base.BaseEntity;

public class Note implements BaseEntity {
    public String text;
}
