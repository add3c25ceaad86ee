/*
 * Checks how HibernateUtil hands out Hibernate sessions for a factory backed by an in-memory
 * HSQLDB database. The first test runs a call through HibernateManagerInterceptor and expects
 * every getSession inside that call to return one session, which is closed once the call ends,
 * with a different one handed out afterwards. The second expects closeSession to disconnect a
 * session it handed out but keep it, reconnecting it on the next getSession, and to refuse both a
 * session it did not hand out and null. After each test, clearAllSessions runs so one test's
 * session does not carry into the next.
 */
package jp.co.selrifen.common.fw.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Properties;

import jp.co.selrifen.common.fw.interceptor.hibernate.HibernateManagerInterceptor;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.After;
import org.junit.Test;

public class HibernateSessionTest {

    private final SessionFactory factory = buildFactory();

    private static SessionFactory buildFactory() {
        Properties props = new Properties();
        props.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.HSQLDialect");
        props.setProperty("hibernate.connection.driver_class", "org.hsqldb.jdbcDriver");
        props.setProperty("hibernate.connection.url", "jdbc:hsqldb:mem:fw");
        props.setProperty("hibernate.connection.username", "sa");
        try {
            return new Configuration().setProperties(props).buildSessionFactory();
        } catch (Exception e) {
            // Rethrows any configuration failure unchecked, so it fails construction of the test
            // instance.
            throw new IllegalStateException(e.toString());
        }
    }

    @After
    public void clear() {
        HibernateUtil.clearAllSessions();
    }

    @Test
    public void interceptedCallReusesOneSessionAndClosesItAfterwards() throws Throwable {
        // Slot 0 holds the session from the first getSession inside proceed and slot 1 the session
        // from the second.
        final Session[] seen = new Session[2];
        new HibernateManagerInterceptor().invoke(new MethodInvocation() {
            public Object proceed() {
                seen[0] = HibernateUtil.getSession(factory);
                seen[1] = HibernateUtil.getSession(factory);
                return null;
            }
            public Method getMethod() { return null; }
            public Object[] getArguments() { return new Object[0]; }
            public Object getThis() { return this; }
            public AccessibleObject getStaticPart() { return null; }
        });
        assertSame(seen[0], seen[1]);
        assertFalse(seen[0].isOpen());
        // Outside the intercepted call, getSession must yield a session other than the closed one.
        assertNotSame(seen[0], HibernateUtil.getSession(factory));
    }

    @Test
    public void closeSessionDisconnectsOnlyItsOwnSessions() throws Exception {
        Session session = HibernateUtil.getSession(factory);
        HibernateUtil.closeSession(session);
        assertFalse(session.isConnected());
        assertSame(session, HibernateUtil.getSession(factory));
        assertTrue(session.isConnected());
        Session foreign = factory.openSession();
        // A session opened straight from the factory and a null are both expected to make
        // closeSession throw DatabaseRuntimeException.
        Session[] refused = {foreign, null};
        for (int i = 0; i < refused.length; i++) {
            try {
                HibernateUtil.closeSession(refused[i]);
                fail();
            } catch (DatabaseRuntimeException expected) {
            }
        }
        // closeSession refused the foreign session, so the test closes it itself.
        foreign.close();
    }
}
