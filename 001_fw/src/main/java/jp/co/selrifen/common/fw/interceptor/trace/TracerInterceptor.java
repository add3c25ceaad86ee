/*
 * Plugs Tracer into AOP Alliance interception. Every intercepted call is wrapped in an
 * InvocationContextImpl and traced, and one Tracer instance serves all calls through this
 * interceptor.
 */
package jp.co.selrifen.common.fw.interceptor.trace;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;
import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class TracerInterceptor implements MethodInterceptor {

    private Tracer tracer;

    public TracerInterceptor() {
        tracer = new Tracer();
    }

    public Object invoke(MethodInvocation inv) throws Throwable {
        InvocationContext invocationContext = new InvocationContextImpl( inv );
        return tracer.trace(invocationContext);
    }
}
