/*
 * Renders one delegating method from a method template. The method name fills the comment marker,
 * the return type fills the result type marker, and the copied tags fill the tag block. "return "
 * is inserted unless the type is void, and the throws clause fills the throw marker. The parameter
 * list is rendered twice, typed with final in one place and as bare names in the other.
 * iterateList joins every list through small IterateAction strategies. The name and return type
 * must be set before generateSource, and the template is loaded once per instance.
 */
package jp.co.selrifen.common.fw.tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

class MethodGenerator implements SourceGenerator {

    private static final String THROWS_STRING = " throws ";

    private static final String METHOD_TEMPLATE_LOCATION = "jp/co/selrifen/common/fw/tool/CreateSessionBean_method.template";

    private static final String COMMA_SEPARATOR = ", ";

    private static final String EMPTY_STRING = "";

    private String name;

    /**
     * ParameterGenerator instances in signature order; setParameters replaces the list object.
     */
    private List parameters;

    private String type;

    private String methodTemplate;

    /**
     * ThrowGenerator instances; setThrownExceptions replaces the list object.
     */
    private List thrownExceptions;

    /**
     * Tag lines built by the listener as the tag name, a space, and the tag text.
     */
    private List tags;

    public MethodGenerator() {
        initializeVariables();
    }

    private void initializeVariables() {
        name = null;
        type = null;
        parameters = new ArrayList();
        thrownExceptions = new ArrayList();
        tags = new ArrayList();
    }

    public String generateSource() {
        validateAttributes();
        String templateContent = getMethodTemplate();
        templateContent = templateContent.replaceAll("\\$METHOD_COMMENT\\$", name);
        templateContent = templateContent.replaceAll("\\$RESULT_TYPE\\$", type);
        String hasReturn = EMPTY_STRING;
        // Only the exact string "void" omits the return keyword; any other type name gets "return
        // ".
        if (!type.equals("void")) {
            hasReturn = "return ";
        }
        StringBuffer tagsBuf = new StringBuffer();
        // Each tag becomes the line "     * " plus the tag plus "\n". With no tags, a bare "
        // *" line is used so the block is never empty. The last "\n" is then removed; e.g. one tag
        // "@ejb.a x" gives "     * @ejb.a x".
        for (Iterator i = tags.iterator(); i.hasNext();) {
            tagsBuf.append(new StringBuffer().append("     * ").append(String.valueOf(i.next())).append("\n").toString());
        }    
        if(tagsBuf.length() == 0){
            tagsBuf.append("     *\n");
        }
        // quoteReplacement is used because tag text may contain '$' or '\'.
        templateContent = templateContent.replaceAll("\\$TAGS\\$", Matcher.quoteReplacement(String.valueOf(tagsBuf.deleteCharAt(tagsBuf.length() - 1))));
        templateContent = templateContent.replaceAll("\\$HAS_RETURN\\$", hasReturn);
        // the first $METHOD_SPEC$ is the declaration, the second is the delegating call
        templateContent = templateContent.replaceFirst("\\$METHOD_SPEC\\$", new StringBuffer().append(name).append("(")
                        .append(generateParametersSource()).append(")").toString());
        templateContent = templateContent.replaceFirst("\\$METHOD_SPEC\\$", new StringBuffer().append(name).append("(")
                        .append(generateCallParametersSource()).append(")").toString());
        // E.g. exceptions A and B give " throws A, B", and no exceptions give the empty string,
        // leaving no throws clause.
        templateContent = templateContent.replaceFirst("\\$THROW_SPEC\\$", generateThrowsSource());
        return templateContent;
    }

    private void validateAttributes() {
        if (name == null) {
            throw new IllegalArgumentException("Attribute name is must.");
        }
        if (type == null) {
            throw new IllegalArgumentException("Attribute type is must.");
        }
    }

    private String generateThrowsSource() {
        return iterateList(thrownExceptions, new IterateAction() {

            public String getEmptyString() {
                return EMPTY_STRING;
            }

            public String getBeforeString() {
                return THROWS_STRING;
            }

            public String getAppendItem(Object object) {
                return ((ThrowGenerator) object).generateSource();
            }

            public String getSeparator() {
                return COMMA_SEPARATOR;
            }

            public String getAfterString() {
                return EMPTY_STRING;
            }
        });

    }

    private String generateCallParametersSource() {
        // Gives the call arguments as bare names in order, e.g. "a, b", matching the typed
        // declaration list.
        return iterateList(parameters, new IterateAction() {

            public String getEmptyString() {
                return EMPTY_STRING;
            }

            public String getAppendItem(Object object) {
                return ((ParameterGenerator) object).getName();
            }

            public String getSeparator() {
                return COMMA_SEPARATOR;
            }

            public String getBeforeString() {
                return EMPTY_STRING;
            }

            public String getAfterString() {
                return EMPTY_STRING;
            }
        });
    }

    /**
     * An empty list yields getEmptyString. Otherwise the result is the before text, then each item
     * followed by the separator, with the last separator cut by its length, then the after text.
     * E.g. items A and B with ", " give "A, B, " and then "A, B".
     */
    private String iterateList(List list, IterateAction action) {
        if (list.size() == 0) {
            return action.getEmptyString();
        }
        StringBuffer generatedString = new StringBuffer();

        generatedString.append(action.getBeforeString());        
        for (int i = 0; i < list.size(); i++) {
            generatedString.append(action.getAppendItem(list.get(i)));
            generatedString.append(action.getSeparator());
        }

        // drop the trailing separator
        generatedString = new StringBuffer(generatedString.substring(0, generatedString.length()
                        - action.getSeparator().length()));
        
        generatedString.append(action.getAfterString());
        
        return generatedString.toString();
    }

    private String getMethodTemplate() {
        // Cached per instance, so each MethodGenerator reads the template resource at most once
        // after a successful load.
        if (methodTemplate == null) {
            methodTemplate = loadTemplate(METHOD_TEMPLATE_LOCATION);
        }
        return methodTemplate;
    }

    private String loadTemplate(String location) {
        try {
            return DocletSupport.loadTemplate(location, getClass().getClassLoader());
        } catch (IOException e) {
            // The IOException becomes an IllegalArgumentException. ClassGenerator does not catch
            // it here, so it reaches start and ends the whole run with false.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private String generateParametersSource() {
        // Gives the declaration list, e.g. "final String a, final int b", using each parameter's
        // generateSource.
        return iterateList(parameters, new MethodGenerator.IterateAction() {

            public String getEmptyString() {
                return EMPTY_STRING;
            }

            public String getBeforeString() {
                return EMPTY_STRING;
            }

            public String getAppendItem(Object object) {
                ParameterGenerator param = (ParameterGenerator) object;
                return param.generateSource();
            }

            public String getSeparator() {
                return COMMA_SEPARATOR;
            }

            public String getAfterString() {
                return EMPTY_STRING;
            }
        });
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReturnType(String type) {
        this.type = type;
    }

    /**
     * The order of calls sets the parameter order in both the signature and the delegating call.
     */
    public void addParameter(ParameterGenerator parameter) {
        parameters.add(parameter);
    }

    public void addThrow(ThrowGenerator aThrow) {
        thrownExceptions.add(aThrow);
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }

    public void setThrownExceptions(List throwns) {
        this.thrownExceptions = throwns;
    }

    /**
     * Supplies the strings used when joining the items of a list.
     */
    private interface IterateAction {

        public String getEmptyString();

        public String getBeforeString();

        public String getAppendItem(Object object);

        public String getSeparator();

        public String getAfterString();
    }

    public String getReturnType() {
        return type;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }
}
