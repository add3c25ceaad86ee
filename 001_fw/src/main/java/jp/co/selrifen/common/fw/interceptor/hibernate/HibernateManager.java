/*
 * Runs an intercepted call and afterwards, whether it returned or threw, closes and discards all
 * Hibernate sessions of the thread.
 */
package jp.co.selrifen.common.fw.interceptor.hibernate;

import jp.co.selrifen.common.fw.integration.HibernateUtil;
import jp.co.selrifen.common.fw.interceptor.InvocationContext;

public class HibernateManager {

    public HibernateManager() {

    }

    public Object clearAllSessions(InvocationContext inv) throws Throwable{
      try{
        return inv.proceed();
      } finally{
        HibernateUtil.clearAllSessions();
      }
  }
}
