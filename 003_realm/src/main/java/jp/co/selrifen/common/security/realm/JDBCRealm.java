package jp.co.selrifen.common.security.realm;

import com.sun.enterprise.security.auth.realm.BadRealmException;
import com.sun.enterprise.security.auth.realm.IASRealm;
import com.sun.enterprise.security.auth.realm.InvalidOperationException;
import com.sun.enterprise.security.auth.realm.NoSuchRealmException;
import com.sun.enterprise.security.auth.realm.NoSuchUserException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/** Realm backed by a JDBC database, used together with JDBCLoginModule.
 * It extends IASRealm and keeps the roles of each authenticated user.
 */
public final class JDBCRealm extends IASRealm {

    public final static String AUTH_TYPE = "JDBCRealm";

    /**
     * Null until init runs; getRealmProperty fails before that.
     */
    private Properties realmProperties = null;
    /**
     * Maps a user name to a Vector of roles. A later login replaces the entry, and entries are
     * never removed.
     */
    private HashMap groupCache = new HashMap();     
    private Vector emptyVector = new Vector();
    /**
     * Nothing in this class adds to this Vector, so getGroupNames() always returns an empty
     * enumeration.
     */
    private Vector groups = new Vector();
    
    /**
     * Initialize the realm with some properties. This function can be called
     * when the realm gets instantiated.
     * @param props Initialization parameters used by this realm.
     * @exception BadRealmException 
     *  If realm data structures are bad
     * @exception NoSuchRealmException 
     *  If realm does not exist
     */
    protected void init(Properties props) throws 
    BadRealmException, NoSuchRealmException {
        this.realmProperties=props;        
        String jaasContext = props.getProperty("jaas-context");
        // Copied into the base realm's own properties; realmProperties alone does not expose it
        // there.
        setProperty("jaas-context",jaasContext);
    }

    /**
     * Returns a short (preferably less than fifteen characters) 
     * description of the kind of authentication which is supported by this 
     * realm.
     * @return java.lang.String A description of the kind of authentication that is directly supported by this realm.
     */
    public String getAuthType() {
        return AUTH_TYPE;
    }
    
    /**
     * Return the value of the given realm property
     * @return java.lang.String Value
     */
    public String getRealmProperty(String name) {
        return realmProperties.getProperty(name);
    }

    /**
     * Return the list of group names in this realm.
     * @return java.util.Enumeration Enumeration of group names (strings).
     * @exception BadRealmException Realm not valid
     */
    public Enumeration getGroupNames() throws BadRealmException {
        return groups.elements();
    }
    
    /**
     * Returns the names of the groups that the given user belongs to,
     * as stored by setGroupNames.
     * @return java.util.Enumeration Enumeration of the group names (strings).
     * @exception InvalidOperationException
     *            Realm not valid
     * @exception NoSuchUserException
     *            User not valid
     */
    public synchronized Enumeration getGroupNames(String userName) 
    throws InvalidOperationException, NoSuchUserException {                
        Vector v = (Vector) groupCache.get(userName);
        if (v==null){
            // An unknown user gets an empty enumeration, not NoSuchUserException.
            return emptyVector.elements();
        }else {
            return v.elements();
        }
    }
    
    /**
     * Set the roles for user
     * @param userName user name
     * @param groups list of roles
     */    
    public synchronized void setGroupNames(String userName,String[] groups) {
        // The roles are copied into a new Vector, so later changes to the caller's array do not
        // reach the cache. A null array throws here.
        Vector v = new Vector(groups.length+1);
        for (int i=0;i<groups.length;i++) v.add(groups[i]);
        groupCache.put(userName,v);        
    }  
}
