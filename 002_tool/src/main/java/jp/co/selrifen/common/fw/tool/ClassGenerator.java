/*
 * Fills a session bean class template with the package, the class name, the JNDI prefix, a bean
 * name looked up in Spring context files, and the joined source of its method generators. Callers
 * set the name and classPackage, which validateAttribute requires, and may change the suffix, JNDI
 * prefix and context pattern. They add MethodGenerator objects and then call generateSource.
 * getFileName gives the base name of the output file. The class template is read from the
 * classpath on first use and kept per instance.
 */
package jp.co.selrifen.common.fw.tool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

class ClassGenerator implements SourceGenerator{

    /**
     * Default text appended to the class name to form the implementation class looked up when no
     * proxy definition matches; e.g. name "Foo" in package "a.b" gives the class "a.b.FooImpl".
     */
    private static final String DEFAULT_SUFFIX = "Impl";

    private static final String DEFAULT_JNDI_PREFIX = "ejb/";

    /**
     * Default config location handed to ClassPathXmlApplicationContext when resolving the bean
     * name.
     */
    private static final String DEFAULT_CONTEXT_NAME_PATTERN = "*-context.xml";

    private static final String FILENAME_SUFFIX = "Bean";

    private static final String SESSIONBEAN_TEMPLATE_LOCATION="jp/co/selrifen/common/fw/tool/CreateSessionBean_class.template";


    private static final String EMPTY_STRING = "";

    private String name;

    private String template;

    private String classPackage;

    /**
     * Raw list expected to hold only MethodGenerator instances, because generateMethodsSource
     * casts each element; setMethods replaces the list object itself.
     */
    private List methods;

    private String suffix;

    private String jndiPrefix;

    private String contextPattern;

    public ClassGenerator() {
        initializeVariables();
    }

    private void initializeVariables() {
        name = null;
        template = null;
        classPackage = null;
        suffix = DEFAULT_SUFFIX;
        jndiPrefix = DEFAULT_JNDI_PREFIX;
        contextPattern = DEFAULT_CONTEXT_NAME_PATTERN;
        methods = new ArrayList();
    }

    public List getMethods() {
        return methods;
    }

    /**
     * Returns null when no bean definition matches this class.
     */
    public String generateSource() {
        // Validation runs first, so a missing name or package fails with a clear
        // IllegalArgumentException instead of failing inside replaceAll.
        validateAttribute();
        String templateContent = getTemplate();
        // These values go in as regex replacement strings without quoting, so they are expected to
        // contain no '$' or '\'; only the method source below is passed through quoteReplacement.
        templateContent = templateContent.replaceAll("\\$PACKAGE_NAME\\$", classPackage);
        templateContent = templateContent.replaceAll("\\$CLASS_NAME\\$", name);
        templateContent = templateContent.replaceAll("\\$JNDI_PREFIX\\$", jndiPrefix);

        String serviceName = null;
        try {
            // A new Spring context is built from contextPattern on every call. An
            // IllegalArgumentException (no bean, duplicate beans, or implementation class not
            // found) is turned into the null result.
            serviceName = DocletSupport.resolveServiceName(classPackage, name, suffix, contextPattern);
        } catch (IllegalArgumentException e) {
            return null;
        }

        templateContent = templateContent.replaceAll("\\$SERVICE_NAME\\$", serviceName);
        // quoteReplacement keeps any '$' or '\' in the generated method code literal instead of
        // reading it as a group reference.
        templateContent = templateContent.replaceAll("\\$METHOD_DEFINITIONS\\$", Matcher.quoteReplacement(generateMethodsSource()));
        return templateContent;
    }

    public String getSuffix() {
        return suffix;
    }

    private void validateAttribute() {
        if (name == null) {
            throw new IllegalArgumentException("Attribute name is must.");
        }
        if (classPackage == null) {
            throw new IllegalArgumentException("Attribute classPackage is must.");
        }
    }

    /**
     * Loads lazily and caches the text. If loading throws IOException, the trace is printed, null
     * is returned, and the next call tries to load again.
     */
    private String getTemplate() {
        if (template == null) {
            try {
                template = DocletSupport.loadTemplate(SESSIONBEAN_TEMPLATE_LOCATION, getClass().getClassLoader());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return template;
    }

    /**
     * Appends each method's source followed by "\n", in list order; e.g. two methods give
     * "m1\nm2\n", and an empty list gives the empty string.
     */
    private String generateMethodsSource() {
        StringBuffer source = new StringBuffer();
        if (methods.size() == 0) {
            return EMPTY_STRING;
        }
        MethodGenerator generator = null;
        for (int i = 0; i < methods.size(); i++) {
            generator = (MethodGenerator) methods.get(i);
            source.append(generator.generateSource());
            source.append("\n");
        }
        return source.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addMethod(MethodGenerator method) {
        methods.add(method);
    }

    public void setClassPackage(String classPackage) {
        this.classPackage = classPackage;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setJndiPrefix(String jndiPrefix) {
        this.jndiPrefix = jndiPrefix;
    }

    public void setMethods(List methods) {
        this.methods = methods;
    }

    public String getClassPackage() {
        return classPackage;
    }

    /**
     * E.g. name "Foo" gives "FooBean"; the doclet adds ".java" when it writes the file.
     */
    public String getFileName() {
        return new StringBuffer().append(name).append(FILENAME_SUFFIX).toString();
    }

    public void setContextPattern(String contextPattern) {
        this.contextPattern = contextPattern;
    }

    public String getContextPattern() {
        return contextPattern;
    }

    public String getName() {
        return name;
    }
}
