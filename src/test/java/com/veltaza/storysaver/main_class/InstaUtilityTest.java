/*
 * Tests InstaUtility's static calls against the local service started before each test, covering
 * login, stories, timeline paging, profiles, search and cookie handling. InstaUtility keeps its
 * session in static fields: cookies, session id, csrf token, user id, userList, the max_id cursor
 * and the more_available flag. signedOut therefore resets them before each test, and the other
 * tests log in first. The paging test depends on call order, since explore and storiesnew share
 * more_available, while storiesnew leaves max_id as explore set it.
 */
package com.veltaza.storysaver.main_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubService;

@RunWith(RobolectricTestRunner.class)
public class InstaUtilityTest {

    @Before
    public void signedOut() throws Exception {
        // Starts the local service that the calls below talk to.
        StubService.start();
        // An empty cookie string clears the stored cookies, and the session id and user id are
        // then set to "1.0".
        InstaUtility.extractAndSetCookiesnew("");
        InstaUtility.setSessionId("1.0");
        InstaUtility.setDs_user_id("1.0");
    }

    @Test
    public void loginAnswersAndTheSessionItLeaves() throws Exception {
        // Signed out, there is no session and userList is empty.
        assertFalse(InstaUtility.sessionCheck());
        assertTrue(InstaUtility.getUserList().isEmpty());
        // Four outcomes: empty credentials give "bad-request", an unknown user gives "1.0", a
        // wrong password gives "false", and only the right pair gives "true".
        assertEquals("bad-request", InstaUtility.login("", ""));
        assertEquals("1.0", InstaUtility.login("nobody", "x"));
        assertEquals("false", InstaUtility.login("alice", "wrong"));
        assertFalse(InstaUtility.sessionCheck());

        // A successful login stores the user id, session id and csrf token, and fills userList
        // with the tray.
        assertEquals("true", InstaUtility.login("alice", "alice-secret"));
        assertEquals("1001", InstaUtility.getDs_user_id());
        // Every cookie in the string ends with "; ", so matching the separator keeps a prefix of a
        // longer value from passing.
        assertTrue(InstaUtility.getCookies().contains("sessionid=" + InstaUtility.getSessionid() + "; "));
        assertTrue(InstaUtility.getCookies().contains("csrftoken=" + InstaUtility.getCsrf() + "; "));
        assertTrue(InstaUtility.sessionCheck());
        assertEquals("bob", InstaUtility.userList.get(0).getUserName());
        assertEquals("carol", InstaUtility.userList.get(1).getUserName());
        // The timestamp is relative to now, so two adjacent minute counts are accepted.
        assertTrue(InstaUtility.userList.get(0).getTimestamp().matches("3[01] minutes ago"));
        assertEquals(2, InstaUtility.userList.size());
    }

    @Test
    public void storiesPostsAndTimelinePageToTheEnd() throws Exception {
        InstaUtility.login("alice", "alice-secret");
        List<VideoStory> stories = InstaUtility.stories("1002");
        assertEquals(3, stories.size());
        // A picture story has an empty streaming URL, while a video story has both a video URL and
        // a thumbnail.
        assertEquals("", stories.get(0).getStreamingUrl());
        assertTrue(stories.get(0).thumbnail.endsWith("/bs1.jpg"));
        assertTrue(stories.get(1).getStreamingUrl().endsWith("/bs2.mp4"));
        assertTrue(stories.get(1).thumbnail.endsWith("/bs2.jpg"));
        // A user with no stories gives an empty list.
        assertTrue(InstaUtility.stories("1004").isEmpty());

        // true starts from the first page, with four posts and more_available "true", while false
        // resumes from the stored cursor.
        assertEquals(4, InstaUtility.explore(true).size());
        assertEquals("true", InstaUtility.more_available);
        assertTrue(InstaUtility.explore(false).get(0).thumbnail.endsWith("/bp3.jpg"));
        // Kept so the test can show that storiesnew does not touch the timeline cursor.
        String timelineCursor = InstaUtility.max_id;

        assertEquals(4, InstaUtility.storiesnew(true, "1002").size());
        // The user's second page holds the last two posts and sets more_available to "false".
        List<VideoStory> last = InstaUtility.storiesnew(false, "1002");
        assertEquals(2, last.size());
        assertTrue(last.get(0).thumbnail.endsWith("/bp5.jpg"));
        assertEquals("false", InstaUtility.more_available);
        assertEquals(timelineCursor, InstaUtility.max_id);

        // The timeline's second page resumes from its own cursor, and it is also the last page.
        List<VideoStory> end = InstaUtility.explore(false);
        assertEquals(2, end.size());
        assertEquals("false", InstaUtility.more_available);
        assertEquals("erin", end.get(1).getUserName());
    }

    @Test
    public void profileFriendshipSearchAndUserId() throws Exception {
        InstaUtility.login("alice", "alice-secret");
        User bob = InstaUtility.storiesinfo("bob", "1002");
        // Counts come back as strings.
        assertEquals("3", bob.getFollowers());
        assertEquals("2", bob.getFollowing());
        assertTrue(bob.getisfollowing());
        assertFalse(bob.getisPrivate());
        assertTrue(bob.getProfilePicUrl().endsWith("/bob.jpg"));
        User dave = InstaUtility.storiesinfo("dave", "1004");
        assertTrue(dave.getisPrivate());
        assertFalse(dave.getisfollowing());
        // The return value is unused here; the call is checked through the static followers field
        // it sets.
        InstaUtility.getUserInfo("1003");
        assertEquals("2", InstaUtility.followers);

        // Searching "Bob" also finds frank through his full name, Frank Bobson, and userList stays
        // as the tray.
        List<User> found = InstaUtility.searchUser("Bob");
        assertEquals(2, found.size());
        assertEquals("frank", found.get(1).getUserName());
        assertEquals("Frank Bobson", found.get(1).getFullName());
        assertEquals("bob", InstaUtility.userList.get(0).getUserName());
        assertTrue(InstaUtility.searchUser("zzz").isEmpty());
        assertEquals("1003", InstaUtility.getUserId("carol"));
    }

    @Test
    public void cookieStringAndCsrfRules() {
        // Only mid, csrftoken, sessionid and ds_user_id are kept, each written back as
        // "name=value; ", and other=1 is dropped. A value may hold "=", so sessionid=s=1 is kept
        // whole. The session id field stays "1.0", since extraction sets the csrf token and the
        // user id but not the session id.
        InstaUtility.extractAndSetCookiesnew("mid=m1; csrftoken=tok; other=1; sessionid=s=1; ds_user_id=7");
        assertEquals("mid=m1; csrftoken=tok; sessionid=s=1; ds_user_id=7; ", InstaUtility.getCookies());
        assertEquals("tok", InstaUtility.getCsrf());
        assertEquals("1.0", InstaUtility.getSessionid());
        assertEquals("7", InstaUtility.getDs_user_id());

        // With a null token and a cookie string lacking csrftoken, the old token stays. A non-null
        // token is used as is, and with both arguments null the token becomes null.
        InstaUtility.setCsrf(null, "mid=m1; ");
        assertEquals("tok", InstaUtility.getCsrf());
        InstaUtility.setCsrf("raw", "csrftoken=other; ");
        assertEquals("raw", InstaUtility.getCsrf());
        InstaUtility.setCsrf(null, null);
        assertNull(InstaUtility.getCsrf());
        // extractUserInfo returns user.id, not pk, and null when the JSON has no user object.
        assertEquals("12", InstaUtility.extractUserInfo("{\"user\":{\"id\":\"12\",\"pk\":\"9\"}}"));
        assertNull(InstaUtility.extractUserInfo("{}"));
    }
}
