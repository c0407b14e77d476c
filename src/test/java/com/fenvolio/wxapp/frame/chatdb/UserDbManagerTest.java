/*
 * Checks that UserDbManager stores a UserData by id and reads it back whole, even when the name
 * holds both kinds of quote. A second replaceUser for the same id overwrites the row instead of
 * adding one, and an unknown id gives null.
 */
package com.fenvolio.wxapp.frame.chatdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

import com.fenvolio.wxapp.DatabaseSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDbManagerTest {

    @Before
    public void forgetSingletons() throws Exception {
        DatabaseSingletons.reset();
    }

    @Test
    public void storedUserWithQuotesInNameReadsBackAndIsReplaced() {
        UserDbManager db = new UserDbManager(RuntimeEnvironment.getApplication());
        UserData user = new UserData();
        user.setUserId("u1");
        // The apostrophe and the double quotes are the characters that would end a quoted SQL
        // string, so the read-back shows the name reaches the database and returns unchanged.
        user.setUserName("Tom's \"class\"");
        user.setUserType(2);
        db.replaceUser(user);

        UserData read = db.getUser("u1");
        assertEquals("Tom's \"class\"", read.getUserName());
        assertEquals(2, read.getUserType());

        user.setUserName("Ann");
        db.replaceUser(user);
        assertEquals("Ann", db.getUser("u1").getUserName());
        assertEquals(1, db.getAllUsers().size());
        assertNull(db.getUser("nobody"));
    }
}
