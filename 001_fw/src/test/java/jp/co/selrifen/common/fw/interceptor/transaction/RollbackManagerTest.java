/*
 * Checks that RollbackManagerInterceptor marks the bound EJB context rollback-only when the thrown
 * exception, or any cause in its chain, is an instance of a configured class. In every case the
 * caller must receive the very same exception object.
 */
package jp.co.selrifen.common.fw.interceptor.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Arrays;

import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.After;
import org.junit.Test;

import stubs.ejb.ContainerSessionContext;

public class RollbackManagerTest {

    @After
    public void unbind() {
        // Unbinds the context that marks bound, so it does not stay bound for later tests.
        InvocationContextImpl.setCurrentEJBContext(null);
    }

    /**
     * Binds a fresh ContainerSessionContext, runs a call that throws the given exception through
     * an interceptor configured with IOException only, and reports whether the context ended
     * rollback-only.
     */
    private boolean marks(final Exception thrown) {
        ContainerSessionContext context = new ContainerSessionContext("u", new String[0]);
        InvocationContextImpl.setCurrentEJBContext(context);
        RollbackManagerInterceptor interceptor = new RollbackManagerInterceptor();
        interceptor.setExceptions(Arrays.asList(new Class[] {IOException.class}));
        try {
            interceptor.invoke(new MethodInvocation() {
                public Object proceed() throws Throwable {
                    throw thrown;
                }
                public Method getMethod() { return null; }
                public Object[] getArguments() { return new Object[0]; }
                public Object getThis() { return this; }
                public AccessibleObject getStaticPart() { return null; }
            });
        } catch (Throwable t) {
            assertSame(thrown, t);
        }
        return context.getRollbackOnly();
    }

    @Test
    public void configuredExceptionInTheCauseChainMarksAndIsRethrownUnchanged() {
        // FileNotFoundException is a subclass of IOException, so a subtype of a configured class
        // also counts.
        assertEquals(true, marks(new java.io.FileNotFoundException()));
        // The IOException sits two causes deep, so the interceptor must walk the cause chain
        // instead of testing only the top exception.
        assertEquals(true, marks(new RuntimeException(new IllegalStateException(new IOException()))));
        assertEquals(false, marks(new IllegalStateException()));
    }
}
