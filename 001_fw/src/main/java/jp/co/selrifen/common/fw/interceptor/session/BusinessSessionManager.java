/*
 * Strategy that wraps an intercepted call and returns its result.
 */
package jp.co.selrifen.common.fw.interceptor.session;

import jp.co.selrifen.common.fw.interceptor.InvocationContext;

public interface BusinessSessionManager {
  public Object manage( InvocationContext inv )throws Exception;
}
