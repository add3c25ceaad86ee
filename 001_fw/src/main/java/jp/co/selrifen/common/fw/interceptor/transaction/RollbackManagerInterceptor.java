/*
 * Adapts an AOP Alliance method call so a RollbackManager can run it: each intercepted call is
 * wrapped in an InvocationContextImpl and handed to the manager, which proceeds, marks the EJB
 * transaction rollback-only when the failure or any of its causes matches a configured class, and
 * rethrows.
 */
package jp.co.selrifen.common.fw.interceptor.transaction;

import java.util.List;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;
import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Interceptor that marks the EJB transaction for rollback when a configured exception is thrown
 */
public class RollbackManagerInterceptor implements MethodInterceptor {

	//--------------------------------------------------
	// DIProperty
	//--------------------------------------------------
	private RollbackManager manager = new RollbackManager();

	public List getExceptions() {
		return manager.getExceptions();
	}

	/**
	 * The list is stored only in the manager, so this replaces the classes checked on every later
	 * call.
	 */
	public void setExceptions(List exceptions) {
		manager.setExceptions(exceptions);
	}

	//--------------------------------------------------
	// MethodInterceptor#invoke
	//--------------------------------------------------
	public Object invoke(MethodInvocation methodInv) throws Throwable {

		// A new context wraps each call, so no invocation state is kept between calls.
		InvocationContext inv = new InvocationContextImpl(methodInv);
		
		return manager.markForRollback(inv);
		
	}
}
