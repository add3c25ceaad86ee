/*
 * Checks a username and password against a database over JDBC, as a password login module. The
 * no-argument authenticate() checks the realm type and the username, then sets up an optional
 * digest from the realm's "digest" property. It then opens a connection, reads the stored
 * credential, compares it and, on a match, reads the user's roles. The roles are stored in the
 * realm with setGroupNames before commitAuthentication, so the realm can answer later group
 * lookups for that user. The driver name, URL, tables and columns are all read from the realm's
 * properties.
 */
package jp.co.selrifen.common.security.realm;

import com.sun.enterprise.security.auth.login.PasswordLoginModule;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import org.apache.catalina.util.HexUtils;

public class JDBCLoginModule extends PasswordLoginModule {
    
    /**
     * Keys looked up through getRealmProperty; realm configuration must use these exact names.
     */
    private static final String PARAMS_DRIVERNAME = "driverName";
    private static final String PARAMS_CONNECTIONNAME = "connectionName";
    private static final String PARAMS_CONNECTIONPASSWORD = "connectionPassword";    
    private static final String PARAMS_CONNECTIONURL = "connectionUrl";    
    private static final String PARAMS_DIGEST = "digest";
    private static final String PARAMS_USERNAMECOL = "userNameCol";
    private static final String PARAMS_USERCREDCOL = "userCredCol";
    private static final String PARAMS_ROLENAMECOL = "roleNameCol";
    private static final String PARAMS_USERTABLE = "userTable";
    private static final String PARAMS_USERROLETABLE = "userRoleTable";
    
    /**
     * Static, so one driver is shared by every instance: it is loaded from the first driverName
     * seen, and later calls reuse it even if the property differs.
     */
    private static java.sql.Driver dbdriver = null;
    /**
     * Null means passwords are compared as plain text; once set from the digest property it stays
     * set for this instance.
     */
    private MessageDigest md;
    
    protected void authenticate() throws LoginException {
         
        //判断realm类型
        if(! (_currentRealm instanceof JDBCRealm)) {                
            throw new LoginException("JDBCLoginModule requires JDBCRealm.");
        }
        
        //判断用户名是否合法
        if(_username == null || _username.length() == 0) {
            throw new LoginException("username was required.");
        }
             
        //判断是否指定了digest
        try {
            // The digest must be ready before the credential check, because isValid chooses
            // between plain and hashed comparison by whether md is set.
            initMessageDigest();
        }catch(NoSuchAlgorithmException nsae) {
            // An unknown algorithm is reported only as a failed login for the user; the algorithm
            // name is logged in initMessageDigest.
            throw new LoginException("Failed JDBC login: " +_username);
        }
        
        //验证用户
        String groupNames[] = authenticate(_username, _password);
        // Null covers a wrong password, an unknown user and an SQL error, but also a valid user
        // with no roles, because getRoles returns null for an empty list.
        if(groupNames == null) {
            throw new LoginException("Failed JDBC login: " + _username);
        }
        _logger.log(Level.INFO, "JDBCRealm login succeeded.");
        ((JDBCRealm)_currentRealm).setGroupNames(_username, groupNames);
        commitAuthentication(_username,_password,_currentRealm,groupNames);
    }
    
    private void initMessageDigest() throws NoSuchAlgorithmException {
        JDBCRealm r = (JDBCRealm)_currentRealm;
        String digestValue = r.getRealmProperty(PARAMS_DIGEST);
        // When md is already set the property is not read again; when the property is absent md
        // stays null and plain comparison is used.
        if ((digestValue != null) && (! hasMessageDigest())) {     
            try {
                md = MessageDigest.getInstance(digestValue);
            }catch (NoSuchAlgorithmException nsae) {
                _logger.log(Level.INFO, "Invalid digest algorithm: "+digestValue);
                throw nsae;
            }
        }
    }
    
    
    private boolean hasMessageDigest() {
        return md != null;
    }
   
    /**
    * Returns the password associated with the given principal's user name.
    */    
    private String getPassword(Connection conn, String username) throws SQLException {
        String dbCredential = null;
        ResultSet rs = null;
        
        try {
            PreparedStatement stmt = credentials(conn, username);
            rs = stmt.executeQuery();
            // Only the first matching row is used; with no row the credential stays null, which
            // isValid treats as failure.
            if(rs.next())
                dbCredential = rs.getString(1);
        }catch(SQLException sqle) {            
            _logger.log(Level.INFO, "SQLException occurred when retrieving password.",sqle);
            throw sqle;
        }finally {
            try {
                if (rs!=null) rs.close();
            }catch (SQLException sqle) {
                _logger.log(Level.INFO, "SQLException occurred when closing ResultSet.",sqle);
                throw sqle;
            }
        }
        
        return dbCredential;
    }
    
    /**
    * Return the roles associated with the given user name.
    */
    private String[] getRoles(Connection conn, String username) throws SQLException {
        
        ArrayList roleList = new ArrayList();
        ResultSet rs = null;
        
        try {
            PreparedStatement stmt = roles(conn, username);
            rs = stmt.executeQuery();        
            while(rs.next()) {
                String role = rs.getString(1);
                // Null role values are skipped and the others are trimmed, so " admin " is stored
                // as "admin".
                if (role != null) {                    
                    roleList.add(role.trim());
                }
            }

            // An empty result gives null rather than an empty array, which makes the login fail.
            if(roleList.size() > 0) {
                return (String[])roleList.toArray(new String[roleList.size()]);
            }else {
                return null;
            }
        }catch (SQLException sqle) {
            _logger.log(Level.INFO, "SQLException occurred when retrieving the roles.",sqle);
            throw sqle;
        }finally {
            try {
                if (rs!=null) rs.close();
            }catch(SQLException sqle) {
                _logger.log(Level.INFO, "SQLException occurred when closing ResultSet.",sqle);
                throw sqle;
            }
        }        
    }
    
    /**
     * Returns PreparedStatement which queries user security information.
     */    
    private PreparedStatement credentials(Connection conn, String username) throws SQLException {
               
        JDBCRealm r = (JDBCRealm) _currentRealm;
        String userTable = r.getRealmProperty(PARAMS_USERTABLE);
        String userNameCol = r.getRealmProperty(PARAMS_USERNAMECOL);
        String userCredCol = r.getRealmProperty(PARAMS_USERCREDCOL);
        // With userTable=users, userNameCol=name and userCredCol=pass this becomes "SELECT pass
        // FROM users WHERE name = ?"; the username itself is bound as a parameter.
        String query = "SELECT "+userCredCol+" FROM "+userTable +" WHERE " + userNameCol + " = ?";
        PreparedStatement stmt = conn.prepareStatement(query);
        stmt.setString(1, username);        
        return stmt;
    }
    
    /**
     * Returns PreparedStatement which queries role information.
     */    
    private PreparedStatement roles(Connection conn, String username) throws SQLException  {
        
        JDBCRealm r = (JDBCRealm) _currentRealm;
        String roleNameCol = r.getRealmProperty(PARAMS_ROLENAMECOL);
        String userNameCol = r.getRealmProperty(PARAMS_USERNAMECOL);
        String userRoleTable = r.getRealmProperty(PARAMS_USERROLETABLE);        
        // userNameCol is shared with the credential query, so the role table must name its user
        // column the same way as the user table.
        String query ="SELECT "+roleNameCol+" FROM "+userRoleTable+" WHERE "+ userNameCol +" = ?";
        PreparedStatement stmt = conn.prepareStatement(query);                
        stmt.setString(1,username);
        return stmt;
    }
    
    /**
     * Returns true if password is valid compared with dbPassword.
     * If this login modules defines a message digest algorithm, the password
     * is digested prior to checking with the database value.
     */
    private  boolean isValid(String dbCred, String passwd) {
        
        // If no password is returned, then the authentication will fail
        if (dbCred==null) {            
            _logger.info("password was null: "+ _username);
            return false;
        }        
        if (! hasMessageDigest()) {
            // Exact, case-sensitive match; a null password never equals a non-null stored value.
            return dbCred.equals(passwd);
        }else {
            // The digest is hex text compared without regard to case, so a stored hash in upper or
            // lower case matches.
            return dbCred.equalsIgnoreCase(digest(passwd));
        }
    }
    
    /**
     * Returns string from digesting the input string
     * 
     */
    private String digest(String password) {
        
        byte[] b = null;        
        // A null password is digested as an empty byte array; getBytes uses the platform default
        // charset, so stored hashes must be made with the same one.
        if (password == null) {
            b = "".getBytes();
        } else {
            b = password.getBytes();
        }                
        // reset and digest run together under the lock on md, so concurrent calls on this instance
        // can't mix their input.
        synchronized(md) {
            md.reset();
            return new String(HexUtils.convert(md.digest(b)));
        }
    }
    
    /**
     * Returns the user's roles or null; the connection is closed in the finally block on every
     * path, including the early return.
     */
    private String[] authenticate(String username,String passwd) {
        
        String[] grouplist=null;
        Connection conn = null;

        try {
            conn = getConnection();
            // get password
            String dbCredential = getPassword(conn, username);
            // validate password
            boolean validated = isValid(dbCredential, passwd);
            if (validated){
                // get role
                grouplist = getRoles(conn, username);
            }else {
                return null;
            }
        }catch (SQLException throwexc) {
            _logger.log(Level.INFO, "authenticate", throwexc);
            // SQL errors are logged and turned into a null result, so they appear as a failed
            // login.
            return null;
        }finally {
            try {
                if (conn != null) conn.close();
            }catch (SQLException throwex2) {
                // A failure while closing is only logged and does not change the returned roles.
                _logger.log(Level.INFO, "Connection close",throwex2);
            }
        }
        return grouplist;
    }   

    private Connection getConnection() throws SQLException {
        Connection dbcon = null;
        JDBCRealm r = (JDBCRealm) _currentRealm;
        String dbdrivername = r.getRealmProperty(PARAMS_DRIVERNAME);
        String dburl = r.getRealmProperty(PARAMS_CONNECTIONURL);
        String dbusername = r.getRealmProperty(PARAMS_CONNECTIONNAME);
        String dbpasswd = r.getRealmProperty(PARAMS_CONNECTIONPASSWORD);        
                
        // The driver is created only once, on first use, by reflection from the configured class
        // name.
        if (dbdriver == null) {            
            try {
                Class clazz = Class.forName(dbdrivername);
                dbdriver = (java.sql.Driver) clazz.newInstance();
            }catch(Throwable tr) {
                // Any failure to load or create the driver, including a null driver name, is
                // wrapped as an SQLException and so ends as a failed login.
                throw new SQLException(tr.getMessage());
            }
        }
        Properties props=new Properties();
        // The user and password connection properties are added only when they are configured.
        if (dbusername != null) {
            props.put("user", dbusername);
        }
        if (dbpasswd != null) {
            props.put("password", dbpasswd);
        }

        if (dburl == null) {
            // Unlike SQL errors, this runtime exception is not caught in authenticate(String,
            // String) and leaves authenticate().
            throw new NullPointerException("connectionUrl was null.");
        }

        dbcon = dbdriver.connect(dburl, props);
        // Auto-commit is switched off on each new connection before the credential and role
        // queries run on it.
        dbcon.setAutoCommit(false);
              
        return dbcon;
    }
}
