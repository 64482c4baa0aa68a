/*
 * Checks that DBHelper's tag chooses which database getDbManager returns. A message saved under
 * one tag is invisible under another and visible again once the first tag is back.
 */
package com.velrefen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrefen.model.db.DbMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each signed-in user gets a database of their own. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void eachUserTagOpensItsOwnDatabase() throws Exception {
        DBHelper.setTag("alice");
        DbMessage message = new DbMessage("hello");
        message.setMsgId(42L);
        DBHelper.getDbManager().save(message);

        DBHelper.setTag("bob");
        assertNull(DBHelper.getDbManager().findById(DbMessage.class, 42L));

        // resetTag is expected to switch the open database back to alice's, just as setTag did.
        DBHelper.resetTag("alice");
        assertEquals("hello", DBHelper.getDbManager().findById(DbMessage.class, 42L).getContent());
    }
}
