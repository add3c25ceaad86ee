/*
 * Callback contract that turns javadoc elements into generators, with one hook per element kind
 * plus the package used to shorten type names.
 */
package jp.co.selrifen.common.fw.tool;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;

interface DocParseListener {

    public ClassGenerator hookClassDoc(ClassDoc classDoc);

    public MethodGenerator hookMethodDoc(MethodDoc methodDoc);

    public ThrowGenerator hookThrownException(ClassDoc classDoc);

    public ParameterGenerator hookParameter(Parameter parameter);

    public void setCurrentPackage(String currentPackage);
}
