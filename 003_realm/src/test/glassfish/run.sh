#!/usr/bin/env bash
# JDBCRealm and JDBCLoginModule in their real host, GlassFish 7, against an H2 database.
# Usage: run.sh <target dir holding glassfish7/ and h2.jar> <realm jar>
set -uo pipefail
here=$(cd "$(dirname "$0")" && pwd)
target=$(cd "$1" && pwd)
gf=$target/glassfish7/glassfish
domain=$gf/domains/domain1
asadmin() { bash "$gf/bin/asadmin" --interactive=false "$@"; }

cp "$target/h2.jar" "$2" "$domain/lib/"
rm -rf "$target/realmdb"*
sed "s/@HASH@/$(printf hashpass | sha256sum | cut -d' ' -f1)/" "$here/init.sql" > "$target/init.sql"
java -cp "$target/h2.jar" org.h2.tools.RunScript -url "jdbc:h2:$target/realmdb" -user sa -password sa \
    -script "$target/init.sql" || exit 1
grep -q jdbcLogin "$domain/config/login.conf" ||
    printf '\njdbcLogin {\n    jp.co.selrifen.common.security.realm.JDBCLoginModule required;\n};\n' >> "$domain/config/login.conf"

asadmin start-domain domain1 || exit 1
trap 'asadmin stop-domain domain1' EXIT

url='jdbc\:h2\:'$target/realmdb
props="jaas-context=jdbcLogin:driverName=org.h2.Driver:connectionUrl=$url:connectionName=sa:connectionPassword=sa"
props="$props:userTable=users:userNameCol=name:userCredCol=password:userRoleTable=user_roles:roleNameCol=role"
for realm in plainRealm digestRealm; do
    extra=; [ $realm = digestRealm ] && extra=:digest=SHA-256
    asadmin delete-auth-realm $realm > /dev/null 2>&1
    asadmin create-auth-realm --classname jp.co.selrifen.common.security.realm.JDBCRealm \
        --property "$props$extra" $realm || exit 1
    rm -rf "$target/$realm" && cp -r "$here/war" "$target/$realm"
    sed -i "s/@REALM@/$realm/" "$target/$realm/WEB-INF/web.xml" "$target/$realm/index.jsp"
    (cd "$target/$realm" && jar cf "../$realm.war" .)
    asadmin deploy --force=true --contextroot $realm "$target/$realm.war" || exit 1
done

passed=0; failed=0
check() { # realm user password status [text]
    body=$(curl -s -u "$2:$3" -w '\n%{http_code}' "http://localhost:8080/$1/index.jsp")
    if [ "$(echo "$body" | tail -1)" = "$4" ] && { [ -z "${5:-}" ] || echo "$body" | grep -qF "$5"; }; then
        passed=$((passed + 1)); echo "ok   $*"
    else
        failed=$((failed + 1)); echo "FAIL $*"; echo "$body" | head -5
    fi
}
check plainRealm plain secret 200 "user=plain"
check plainRealm plain secret 200 "inRole=true"
check plainRealm plain secret 200 "groups=[staff]"
check plainRealm plain wrong 401
check plainRealm nobody secret 401
check digestRealm hashed hashpass 200 "user=hashed"
check digestRealm hashed wrong 401
check digestRealm plain secret 401

echo "$passed passed, $failed failed"
[ $failed -eq 0 ]
