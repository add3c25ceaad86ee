/*
 * Wraps each intercepted call in an InvocationContextImpl and hands it to a BusinessSessionManager
 * injected through the setter, returning whatever that manager returns.
 */
package jp.co.selrifen.common.fw.interceptor.session;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;
import jp.co.selrifen.common.fw.interceptor.InvocationContextImpl;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class BusinessSessionManagerInterceptor implements MethodInterceptor {

  private BusinessSessionManager manager = null;

  public Object invoke( MethodInvocation invocation ) throws Throwable {
    // The setter must be called before the first interception, since no manager is created by
    // default.
    if(manager==null) throw new IllegalStateException("BusinessSessionManager is null!");
    InvocationContext context = new InvocationContextImpl( invocation );
    return manager.manage( context );
  }

  public void setBusinessSessionManager( BusinessSessionManager manager ){
    this.manager = manager;
  }
}
