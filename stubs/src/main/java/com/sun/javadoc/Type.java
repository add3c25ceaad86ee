/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which JDK 17 no longer has:
 * only the members that 002_tool calls. stubs.javadoc.DocletHost fills it from JDK 17 javadoc.
 */
package com.sun.javadoc;

public interface Type {
    String typeName();

    String qualifiedTypeName();
}
