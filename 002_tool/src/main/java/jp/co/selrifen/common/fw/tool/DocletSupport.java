/*
 * Static helpers for reading classpath templates as text and for finding the Spring bean name
 * behind a generated class. resolveServiceName loads an application context from a pattern. It
 * first looks for a ProxyFactoryBean definition whose proxyInterfaces value equals the interface
 * name. Otherwise it requires exactly one bean for the implementation class formed by adding the
 * suffix. Absence, duplicates and an unloadable class are reported as IllegalArgumentException.
 * The option name constants are kept here as well.
 */
package jp.co.selrifen.common.fw.tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class DocletSupport {

    private static final String NEWLINE = "\n";

    /**
     * Charset for reading templates; loadFileFromInputStream rewrites each line ending as "\n".
     */
    private static final String SOURCE_ENCODING = "windows-31J";
    
    public static final String OPTION_SUFFIX = "-suffix";

    public static final String OPTION_JNDI_PREFIX = "-jndi-prefix";

    public static final String OPTION_DIR = "-dir";

    public static final String OPTION_CONTEXT = "-context";
    
    /**
     * ProxyFactoryBean class cached in a static field on its first use in
     * findBeanDefinitionWithAOP and reused by every later call.
     */
    static Class proxyFactoryBeanClass;


    /**
     * Returns true when the resource could not be opened.
     */
    private static boolean isFileNotFound(InputStream is) {
        return is == null;
    }

    public static void trimLastLF(StringBuffer target) {
        // Removes only the last character; on an empty buffer deleteCharAt throws
        // StringIndexOutOfBoundsException, so callers pass a non-empty buffer.
        target.deleteCharAt(target.length() - 1);
    }
    
    public static String resolveServiceName(String packageName, String serviceName, String suffix, String contextPattern){
        // A fresh context is built from contextPattern on every call, so the config files are read
        // once per generated class.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(contextPattern);
        String foundName = findBeanDefinitionWithAOP(packageName, serviceName, context);
        if(foundName != null){
            return foundName;
        }

        // A proxy definition, when found, takes precedence; the implementation class lookup runs
        // only when no proxy matches.
        return findBeanDefinitionWithoutAOP(packageName, serviceName, suffix, context);
    }

    private static String findBeanDefinitionWithoutAOP(String packageName, String serviceName, String suffix,
                    ClassPathXmlApplicationContext context) {
        try {
            String className = new StringBuffer().append(packageName).append(".").append(serviceName).append(suffix).toString();
            // Exactly one bean must match the class; e.g. package "a.b", service "Foo" and suffix
            // "Impl" look up "a.b.FooImpl", and zero or two or more matches throw.
            String [] definitions = 
                context.getBeanDefinitionNames(Class.forName(className));
            boolean isNotIncluded = definitions.length == 0;
            if(isNotIncluded){
                throw new IllegalArgumentException(new StringBuffer().append("Target class [").append(className).append("] is not defined.").toString());
            }
            boolean isDuplicated = definitions.length >= 2;
            if(isDuplicated){
                throw new IllegalArgumentException(new StringBuffer().append("Target class [").append(className).append("] is duplicated.").toString());
            }
            return definitions[0];
        } catch (ClassNotFoundException e) {
            // Converted so that callers have only IllegalArgumentException to handle for every
            // lookup failure.
            throw new IllegalArgumentException(new StringBuffer().append("Class not found : ").append(e.getMessage()).toString());
        }
    }

    private static String findBeanDefinitionWithAOP(String packageName, String serviceName,
                    ClassPathXmlApplicationContext context) {
        // The ternary both loads the class and stores it in the cache on the first call.
        String[] definitionsAOP =
            context.getBeanDefinitionNames(proxyFactoryBeanClass == null ?
               proxyFactoryBeanClass = loadClass("org.springframework.aop.framework.ProxyFactoryBean") :
               proxyFactoryBeanClass
            );
        String interfaceName = new StringBuffer().append(packageName).append(".").append(serviceName).toString();
        for (int i = 0; i < definitionsAOP.length; i++) {
            BeanDefinition definition = context.getBeanFactory().getBeanDefinition(definitionsAOP[i]);
            // A ProxyFactoryBean without proxyInterfaces gives a null value and is passed over.
            PropertyValue value = definition.getPropertyValues().getPropertyValue("proxyInterfaces");
            // The property value is compared as a string with the package-qualified name; e.g.
            // proxyInterfaces "a.b.Foo" matches service "Foo" in package "a.b". The first matching
            // definition in the returned array wins.
            if(value != null && String.valueOf(value.getValue()).contentEquals(new StringBuffer(interfaceName))){
                return definitionsAOP[i];
            }
        }
        return null;
    }

    public static String loadTemplate(String location, ClassLoader classLoader) throws IOException {
        // The stream is closed in finally after reading, whether or not reading succeeds.
        InputStream is = classLoader.getResourceAsStream(location);
        if (isFileNotFound(is)) {
            throw new IOException(new StringBuffer().append("Template [").append(location).append("] is not found.")
                            .toString());
        }
        try {
            return loadFileFromInputStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * Lines are joined with "\n" and the final newline is trimmed, so "a\r\nb\n" gives "a\nb". A
     * resource with no lines makes trimLastLF throw.
     */
    public static String loadFileFromInputStream(InputStream is) throws IOException {
        BufferedReader bufReader = createTemplateFileReader(is);
        StringBuffer lines = new StringBuffer();
        String line;
        while ((line = bufReader.readLine()) != null) {
            lines.append(line).append(NEWLINE);
        }
        trimLastLF(lines);
        return lines.toString();
    }

    private static BufferedReader createTemplateFileReader(InputStream is) throws UnsupportedEncodingException {
        return new BufferedReader(new InputStreamReader(is, SOURCE_ENCODING));
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, which is an Error. It therefore passes the
     * IllegalArgumentException handlers and ends the doclet through start's Throwable catch.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
}
