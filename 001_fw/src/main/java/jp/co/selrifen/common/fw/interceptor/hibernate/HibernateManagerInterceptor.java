/*
 * Plugs HibernateManager into AOP Alliance interception. Each intercepted call is wrapped in an
 * InvocationContextImpl and run through clearAllSessions, so the thread's Hibernate sessions are
 * closed once the call finishes.
 */
package jp.co.selrifen.common.fw.interceptor.hibernate;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;
import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class HibernateManagerInterceptor implements MethodInterceptor  {

    private HibernateManager hibernateManager;

    public HibernateManagerInterceptor() {
        hibernateManager = new HibernateManager();
    }

    public Object invoke(MethodInvocation inv) throws Throwable {
        InvocationContext invocationContext = new InvocationContextImpl( inv );
        return hibernateManager.clearAllSessions(invocationContext);
    }
}
