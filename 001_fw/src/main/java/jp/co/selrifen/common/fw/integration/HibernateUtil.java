/*
 * Keeps one Hibernate session per session factory for each thread, in a per-thread map. getSession
 * opens or reconnects the thread's session. closeSession only disconnects it and leaves it in the
 * map for reuse. clearAllSessions closes every session and empties the map; HibernateManager calls
 * it after each intercepted call. Hibernate exceptions surface as DatabaseRuntimeException.
 */
package jp.co.selrifen.common.fw.integration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

public class HibernateUtil {
    private static Logger log = Logger.getLogger(HibernateUtil.class.getName());
    /**
     * Each thread lazily gets its own HashMap keyed by SessionFactory, so the maps need no
     * locking.
     */
    static ThreadLocal holder = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new HashMap();
        }
    };


    /**
     * Returns the thread's session for the factory, opening and recording one on first use. A
     * session left disconnected by closeSession is reconnected here, so repeated calls on one
     * thread share one session.
     */
    public static Session getSession(SessionFactory factory) {
        Map sessionMap = (Map)holder.get();
        Session session = (Session)sessionMap.get(factory);

        if( session == null ){
          try {
             log.fine("Obtaining new Session.");
            session = factory.openSession();
            sessionMap.put( factory, session );
          }catch( HibernateException e){
            throw new DatabaseRuntimeException( e );
          }
        }

        if(!session.isConnected()){
          try {
             log.fine("Reconnectiog the Session.");
            session.reconnect();
          }catch( HibernateException e){
            throw new DatabaseRuntimeException( e );
          }
        }
        return session;
    }

    public static void closeSession(Session session) {
        Map sessionMap = (Map)holder.get();
        if( session == null ) throw new DatabaseRuntimeException("Null session specified.");
        // Only sessions held in this thread's map are accepted, so a session from another thread,
        // or one opened directly, is rejected.
        if(sessionMap.containsValue(session)){
            disconnectSession( session );
        }else{
          throw new DatabaseRuntimeException("This session is not managed by HibernateUtil.");
        }
    }

    /**
     * Closes every open session of this thread, the others too when one close fails, and then
     * throws the first failure; the map is cleared in any case, so a later getSession always opens
     * fresh sessions.
     */
    public static void clearAllSessions() {
         log.fine("Closing and trashing all Sessions in this thread.");
        Map sessionMap = (Map)holder.get();
        try {
          HibernateException failure = null;
          for( Iterator it = sessionMap.values().iterator(); it.hasNext(); ){
            Session session = (Session)it.next();
            try {
              if( session != null && session.isOpen()){
                session.close();
              }
            }catch( HibernateException e ){
              if( failure == null ) failure = e;
            }
          }
          if( failure != null ) throw failure;
        }catch( HibernateException e ){
            throw new DatabaseRuntimeException( e );
        }finally{
          sessionMap.clear();
        }
    }

    /**
     * If disconnecting fails, the session is closed as well. Either way the disconnect failure is
     * what gets thrown, even when the close fails too.
     */
    private static void disconnectSession( Session session ){
      try{
        if(session.isConnected()){
           log.fine("Disconnecting the Session.");
          session.disconnect();
        }
      }catch( HibernateException e){
        try{
          session.close();
        }catch( HibernateException e1 ){
          throw new DatabaseRuntimeException( e );
        }
        throw new DatabaseRuntimeException( e );
      }
    }
}
