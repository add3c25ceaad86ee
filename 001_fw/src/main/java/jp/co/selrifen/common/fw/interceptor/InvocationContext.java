/*
 * Describes one intercepted call for framework handlers: target bean, method, arguments, the
 * thread's EJB context, per-call data, and continuing to the target.
 */
package jp.co.selrifen.common.fw.interceptor;

import java.lang.reflect.Method;
import java.util.Map;

import javax.ejb.EJBContext;

public interface InvocationContext {
    public Object getBean();
    public Method getMethod();
    public Object[] getParameters();
    public void setParameters(Object[] params);
    public EJBContext getEJBContext();
    public Map getContextData();
    public Object proceed() throws Exception;
}
