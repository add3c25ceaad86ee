/*
 * Checks three web-layer rules: which web-session attributes WebBusinessSessionFactoryBean copies
 * into a BusinessSession, how ErrorHandlerBean picks a forward outcome for an exception, and how
 * TokenFormat splits a token string into a URI and a sequence.
 */
package jp.co.selrifen.common.fw.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.selrifen.common.fw.interceptor.session.BusinessSession;

import org.junit.Test;

public class WebRulesTest {

    @Test
    public void businessSessionGetsOnlyTheConfiguredWebSessionAttributes() {
        WebBusinessSessionFactoryBean factory = new WebBusinessSessionFactoryBean() {
            // Overrides the session source so the test needs no servlet container.
            protected Map getSessionMap() {
                Map map = new HashMap();
                map.put("lastMemo", "hello");
                map.put("tokenBean", "other");
                return map;
            }
        };
        // memoCount is configured but absent from the map, and the assertions expect it not to
        // appear even as a name; tokenBean is present but not configured, so it is left out.
        factory.setAttributeNames(Arrays.asList(new String[] {"lastMemo", "memoCount"}));
        BusinessSession session = factory.create();
        assertEquals("hello", session.getAttribute("lastMemo"));
        assertNull(session.getAttribute("tokenBean"));
        assertEquals(Arrays.asList(new Object[] {"lastMemo"}), java.util.Collections.list(session.getAttributeNames()));
    }

    @Test
    public void forwardTriesTheClassNameThenSupertypesThenTheDefault() {
        ErrorHandlerBean handler = new ErrorHandlerBean();
        // With no forward map configured, forward returns "error".
        assertEquals("error", handler.forward(new IllegalStateException()));
        Map map = new LinkedHashMap();
        map.put(RuntimeException.class.getName(), "runtime");
        map.put(IllegalArgumentException.class.getName(), "argument");
        handler.setForwardMap(map);
        handler.setDefaultForward("fallback");
        assertEquals("argument", handler.forward(new IllegalArgumentException()));
        // IllegalStateException has no entry of its own, so the lookup climbs to its supertype
        // RuntimeException.
        assertEquals("runtime", handler.forward(new IllegalStateException()));
        // Neither Exception nor Throwable has an entry for itself or any supertype, so both get
        // the default, and so does null.
        assertEquals("fallback", handler.forward(new Exception()));
        assertEquals("fallback", handler.forward(new Throwable()));
        assertEquals("fallback", handler.forward(null));
    }

    @Test
    public void tokenIsSplitAtTheLastDelimiter() throws Exception {
        // The split is at the last colon, so "/a:b:5-ff" gives the URI "/a:b" and the sequence
        // "5-ff".
        TokenFormat format = TokenFormat.parse("/a:b:5-ff");
        assertEquals("/a:b", format.getUri());
        assertEquals("5-ff", format.getSequence());
        // A null token and a string with no colon are both rejected with InvalidTokenException.
        String[] invalid = {null, "5-ff"};
        for (int i = 0; i < invalid.length; i++) {
            try {
                TokenFormat.parse(invalid[i]);
                fail(invalid[i]);
            } catch (InvalidTokenException expected) {
            }
        }
    }
}
