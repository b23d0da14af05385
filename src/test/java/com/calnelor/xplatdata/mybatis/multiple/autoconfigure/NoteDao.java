/*
 * MyBatis mapper that inserts and lists Note rows for one data source.
 */
package com.calnelor.xplatdata.mybatis.multiple.autoconfigure;

import com.calnelor.xplatdata.base.BaseDao;

import java.util.List;

public interface NoteDao extends BaseDao<Note> {
    void insert(Note note);

    List<Note> findAll();
}
