/*
 * xUtils table ts_user_area holding the alert areas the user follows. The id column is the primary
 * key with autoGen off, so the stored key is the server's area id, not a generated one. Only
 * nameZH and content can be read back here.
 */
package com.velrefen.model.area;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An alert area the user follows; id is the server's area id.
 */
@Table(name = "ts_user_area")
public class UserArea {
    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    @Column(name = "name_zh")
    private String nameZH;

    @Column(name = "content")
    private String content;

    public String getNameZH() {
        return nameZH;
    }

    public String getContent() {
        return content;
    }
}
