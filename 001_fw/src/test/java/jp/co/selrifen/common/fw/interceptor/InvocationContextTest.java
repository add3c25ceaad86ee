/*
 * Checks that parameters replaced on an InvocationContextImpl before proceed are what the target
 * sees. The stub target returns the first element of the same array it reports from getArguments,
 * which starts as "a", so getting "b" back shows that setParameters changed that array.
 */
package jp.co.selrifen.common.fw.interceptor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;

public class InvocationContextTest {

    @Test
    public void parametersSetBeforeProceedReachTheTarget() throws Exception {
        final Object[] arguments = {"a"};
        InvocationContext context = new InvocationContextImpl(new MethodInvocation() {
            public Object proceed() {
                return arguments[0];
            }
            public Method getMethod() { return null; }
            public Object[] getArguments() { return arguments; }
            public Object getThis() { return this; }
            public AccessibleObject getStaticPart() { return null; }
        });
        context.setParameters(new Object[] {"b"});
        assertEquals("b", context.proceed());
    }
}
