/*
 * Adapts an AOP Alliance MethodInvocation to InvocationContext so handlers such as Tracer and
 * HibernateManager can inspect and continue a call. Arguments are held in a private copy, and
 * replacements are written back into the invocation's argument array. The EJB context sits in a
 * static thread-local set from outside, so every instance on a thread sees the same one, and
 * AuthContext reads it without an instance.
 */
package jp.co.selrifen.common.fw.interceptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBContext;

import org.aopalliance.intercept.MethodInvocation;

public class InvocationContextImpl implements InvocationContext {

    private Object[] parameters;
    private MethodInvocation methodInvocation;

    /**
     * Shared by all instances; it stays set on the thread until setCurrentEJBContext replaces or
     * clears it.
     */
    private static ThreadLocal currentEJBContext = new ThreadLocal();
    private HashMap contextData = new HashMap();

    public InvocationContextImpl( MethodInvocation inv ){
        if(inv == null)
            throw new IllegalArgumentException(
              "Null MethodInvocation is supplied.");
        methodInvocation = inv;
        setParameters(methodInvocation.getArguments());
    }

    public static void setCurrentEJBContext( javax.ejb.EJBContext context ){
        currentEJBContext.set(context);
    }

    public Object getBean(){
        return methodInvocation.getThis();
    }

    public Method getMethod(){
        return methodInvocation.getMethod();
    }

    public Object[] getParameters(){
        return parameters;
    }

    public void setParameters( Object[] args ){
        if(args==null) parameters = null;
        else{
            // Because of this copy, edits to the array returned by getParameters do not reach the
            // target; only another setParameters call does.
            parameters = new Object[args.length];
            System.arraycopy( args, 0, parameters, 0, args.length);
            // The invocation's own array carries the arguments on to the target at proceed; a call
            // without arguments may have no array at all.
            if(args.length > 0) System.arraycopy( args, 0, methodInvocation.getArguments(), 0, args.length);
        }
    }

    public javax.ejb.EJBContext getEJBContext(){
        return getCurrentEJBContext();
    }

    public static javax.ejb.EJBContext getCurrentEJBContext(){
        Object o = currentEJBContext.get();
        if(o instanceof EJBContext)
            return (EJBContext)o;
        else return null;
    }

    public Map getContextData(){
        return contextData;
    }

    public Object proceed() throws Exception{
        try{
            return methodInvocation.proceed();
        }catch( Throwable th ){
            // Errors pass through unchanged, and other throwables are rethrown as Exception to fit
            // proceed's narrower throws clause.
            if(th instanceof Error) throw (Error)th;
            else throw (Exception)th;
        }
    }
}
