/*
 * Logs one INFO line before and one after each intercepted call. Both record the caller's name,
 * target class, method and arguments, and the second also records the result. The messages are
 * resource bundle keys that java.util.logging formats with these values when the bundle loaded;
 * otherwise the key text itself is logged.
 */
package jp.co.selrifen.common.fw.interceptor.trace;

import java.security.Principal;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.selrifen.common.fw.context.AuthContext;
import jp.co.selrifen.common.fw.interceptor.InvocationContext;

public class Tracer {

    private static final String RESOURCE_BUNDLE_NAME = "TracerMessage";

    private static final String UNKNOWN_USER          = "UNKNOWN";

    private static final String BEFORE_FORMAT_KEY     = "tracer.before";
    private static final String AFTER_FORMAT_KEY      = "tracer.after";

    private static final String LOGGER_NAME;
    private static Logger log;

    public Tracer() {

    }

    public Object trace(InvocationContext inv)throws Exception{
      String userPrincipal = getCallerPrincipal();
      String className = inv.getBean().getClass().getName();
      String methodName = inv.getMethod().getName();
      String parameters = getParametersAsString(inv.getParameters());
      Object result = null;
      try{
        log.log(Level.INFO, BEFORE_FORMAT_KEY,
                new Object[]{userPrincipal, className, methodName, parameters});
        result = inv.proceed();
        return result;
      } finally{
        // Runs even when proceed throws; result is then still null and is logged that way before
        // the exception propagates.
        log.log(Level.INFO, AFTER_FORMAT_KEY,
                new Object[]{userPrincipal, className, methodName, parameters, result});
      }
  }

    /**
     * Joins the non-null arguments with ", " and skips nulls without leaving empty slots. For
     * example, {null, "a", 3} gives "a, 3", {"x"} gives "x", and null, empty or {null} give an
     * empty string.
     */
    private String getParametersAsString(Object[] args){
        if(isVoidParameters(args)) return "";

        if(args.length > 1){
            StringBuffer sb = new StringBuffer();
            boolean appended = args[0] != null;
            if(appended) sb.append(args[0].toString());
            for(int i = 1; i < args.length; i++){
                Object obj = args[i];
                if(obj == null) continue;
                if(appended) sb.append(", ");
                appended = true;
                sb.append(obj.toString());
            }
            return sb.toString();
        }else{
            Object arg = args[0];
            return arg == null ? "" : arg.toString() ;
        }
    }

    private boolean isVoidParameters(Object[] params){
        return (params == null || params.length == 0);
    }

    private String getCallerPrincipal(){
      Principal callerPrincipal = null;
      // Outside both an EJB call and a JSF request the lookup can throw, since
      // FacesContext.getCurrentInstance() is then null. Any such failure is logged as UNKNOWN.
      try{
        callerPrincipal = AuthContext.getUserPrincipal();
      }catch( Throwable t){
      }
      return callerPrincipal==null?UNKNOWN_USER:callerPrincipal.getName();
    }

    static {
        LOGGER_NAME = Tracer.class.getName();

        // Fall back to a logger without the message bundle if it cannot be loaded
        try{
          log = Logger.getLogger(LOGGER_NAME, RESOURCE_BUNDLE_NAME);
        }catch(RuntimeException ignore){
          log = Logger.getLogger(LOGGER_NAME);
        }
    }
}
