package com.veltaza.storysaver.main_class;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubService;

@RunWith(RobolectricTestRunner.class)
public class InstaUtilityTest {

    @Before
    public void setUp() throws Exception {
        StubService.start();
    }

    @Test
    public void smoke() throws Exception {
        assertEquals("bad-request", InstaUtility.login("", ""));
        assertEquals("1.0", InstaUtility.login("nobody", "x"));
        assertEquals("false", InstaUtility.login("alice", "wrong"));
        assertEquals(false, InstaUtility.sessionCheck());
        assertEquals("true", InstaUtility.login("alice", "alice-secret"));
        assertEquals(true, InstaUtility.sessionCheck());
        System.out.println("TRAY " + InstaUtility.userList.size());
        System.out.println("STORIES " + InstaUtility.stories("1002").size());
        System.out.println("EXPLORE " + InstaUtility.explore(true).size() + " " + InstaUtility.explore(false).size() + " " + InstaUtility.explore(false).size() + InstaUtility.more_available);
        System.out.println("FEED " + InstaUtility.storiesnew(true, "1002").size() + " " + InstaUtility.storiesnew(false, "1002").size() + InstaUtility.more_available);
        User u = InstaUtility.storiesinfo("bob", "1002");
        System.out.println("INFO " + u.getFollowers() + " " + u.getFollowing() + " " + u.getisfollowing() + " " + u.getisPrivate());
        System.out.println("SEARCH " + InstaUtility.searchUser("bob").size());
        System.out.println("ID " + InstaUtility.getUserId("carol"));
    }
}
