package com.pelvara.app.oa.collection;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Favourite chat items: a chat text kept among my favourites is listed and opens on its own
 * screen with its sender.
 */
public class FavouriteChatTest extends AppTest {

    @Test
    public void keptChatTextIsListedAndOpens() {
        server.add("favorites", "{\"id\":\"f1\",\"favoriteObjectType\":\"108\",\"favoriteObjectId\":\"m1\","
                + "\"createdAt\":\"1797600000000\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\",\"avatar\":\"a2.png\"},"
                + "\"msgObject\":{\"text\":\"明天九点在三楼开会\"}}");
        host.signIn();
        host.openLink("qywzk://setting/collection");
        assertTrue(host.current() instanceof CollectionActivity);
        assertTrue(host.shows("明天九点在三楼开会"));

        host.tap("明天九点在三楼开会");
        assertTrue(host.current() instanceof CollectionIMTextActivity);
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("明天九点在三楼开会"));
    }
}
