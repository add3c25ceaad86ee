<%@ page contentType="text/plain" %><%
    String user = request.getRemoteUser();
    // the realm is read as GlassFish keeps it: Realm.getInstance(name).getGroupNames(user)
    Class realmClass = Class.forName("jp.co.selrifen.common.security.realm.JDBCRealm");
    Object realm = realmClass.getMethod("getInstance", String.class).invoke(null, "@REALM@");
    Object groups = realmClass.getMethod("getGroupNames", String.class).invoke(realm, user);
%>user=<%= user %>
inRole=<%= request.isUserInRole("staff") %>
groups=<%= java.util.Collections.list((java.util.Enumeration) groups) %>
