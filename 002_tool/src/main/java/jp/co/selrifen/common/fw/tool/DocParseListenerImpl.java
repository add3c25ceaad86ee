/*
 * Implements the parse hooks by copying names from javadoc elements into new generator objects.
 * Return, parameter and exception types are written with their simple name when they sit directly
 * in java.lang or in the current package, and are kept fully qualified otherwise. suffix and
 * jndiPrefix are passed to each ClassGenerator only when non-null, so null keeps that generator's
 * defaults. currentPackage has to be set, through the constructor or setCurrentPackage, before the
 * method, parameter and exception hooks can shorten names from that package.
 */
package jp.co.selrifen.common.fw.tool;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.Tag;

class DocParseListenerImpl implements DocParseListener {

    private static final String JAVA_LANG = "java.lang";

    private String suffix;

    private String jndiPrefix;

    /**
     * Package compared against by isCurrentPackage; it stays null until the three-argument
     * constructor or setCurrentPackage sets it.
     */
    private String currentPackage;

    public DocParseListenerImpl(String suffix, String jndiPrefix) {
        this.suffix = suffix;
        this.jndiPrefix = jndiPrefix;
    }

    public DocParseListenerImpl(String suffix, String jndiPrefix, String currentPackage) {
        this.suffix = suffix;
        this.jndiPrefix = jndiPrefix;
        this.currentPackage = currentPackage;
    }

    public ClassGenerator hookClassDoc(ClassDoc doc) {
        // The context pattern is not set here, so each ClassGenerator keeps its default pattern.
        ClassGenerator classGen = new ClassGenerator();
        classGen.setName(doc.name());
        classGen.setClassPackage(doc.containingPackage().name());
        if (suffix != null) {
            classGen.setSuffix(suffix);
        }
        if (jndiPrefix != null) {
            classGen.setJndiPrefix(jndiPrefix);
        }
        return classGen;
    }

    public MethodGenerator hookMethodDoc(MethodDoc doc) {
        MethodGenerator methodGen = new MethodGenerator();
        methodGen.setName(doc.name());
        // Only tags accepted by isEJBTag are kept, each stored as its name, a space, and its text,
        // in the order javadoc returns them.
        if (doc.tags() != null) {
            for (int i = 0; i < doc.tags().length; i++) {
                Tag tag = doc.tags()[i];
                if (isEJBTag(tag)) {
                    methodGen.addTag(new StringBuffer().append(tag.name()).append(" ").append(tag.text()).toString());
                }
            }
        }
        // E.g. "java.lang.String" becomes "String", a type directly in the current package keeps
        // only its simple name, and "java.util.List" stays fully qualified.
        String qualifiedTypeName = doc.returnType().qualifiedTypeName();
        if (isJavaLang(qualifiedTypeName)) {
            methodGen.setReturnType(doc.returnType().typeName());
            return methodGen;
        } else if (isCurrentPackage(qualifiedTypeName)) {
            methodGen.setReturnType(doc.returnType().typeName());
            return methodGen;
        } else {
            methodGen.setReturnType(qualifiedTypeName);
            return methodGen;
        }
    }

    private boolean isEJBTag(Tag tag) {
        // The name must be "@ejb" followed by at least one non-whitespace character; e.g.
        // "@ejb.transaction" matches, while "@ejb" alone and "@return" do not.
        return tag.name().matches("@ejb\\S+");
    }
    
    /**
     * For a type outside java.lang and the current package, the package name and simple name are
     * stored separately on the ThrowGenerator instead of being joined.
     */
    public ThrowGenerator hookThrownException(ClassDoc doc) {
        ThrowGenerator throwGen = new ThrowGenerator();
        if (isJavaLang(doc.qualifiedTypeName())) {
            throwGen.setExceptionName(doc.name());
            return throwGen;
        } else if (isCurrentPackage(doc.qualifiedTypeName())) {
            throwGen.setExceptionName(doc.name());
            return throwGen;
        } else {
            throwGen.setExceptionPackage(doc.containingPackage().name());
            throwGen.setExceptionName(doc.name());
            return throwGen;
        }
    }

    public ParameterGenerator hookParameter(Parameter parameter) {
        // The parameter name is copied unchanged, and the type is shortened by the same rule as
        // return types.
        ParameterGenerator paramGen = new ParameterGenerator();
        paramGen.setName(parameter.name());
        String qualifiedTypeName = parameter.type().qualifiedTypeName();
        if (isJavaLang(qualifiedTypeName)) {
            paramGen.setType(parameter.type().typeName());
            return paramGen;
        } else if (isCurrentPackage(qualifiedTypeName)) {
            paramGen.setType(parameter.type().typeName());
            return paramGen;
        } else {
            paramGen.setType(qualifiedTypeName);
            return paramGen;
        }
    }

    /**
     * A type directly in the current package, e.g. "a.b.X" for package "a.b" but not "a.b.c.X" or
     * "a.bc.X"; a null package gives the prefix "null".
     */
    private boolean isCurrentPackage(String qualifiedTypeName) {
        return qualifiedTypeName.matches(new StringBuffer().append("\\Q").append(currentPackage).append("\\E\\.[^.\\s]+").toString());
    }

    private boolean isJavaLang(String qualifiedTypeName) {
        // A type directly in java.lang, such as "java.lang.String" but not "java.lang.reflect.Method".
        return qualifiedTypeName.matches("java\\.lang\\.[^.\\s]+");
    }

    public void setCurrentPackage(String currentPackage) {
        this.currentPackage = currentPackage;
    }

}
