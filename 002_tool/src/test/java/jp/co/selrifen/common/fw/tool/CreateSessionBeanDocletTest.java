/*
 * Runs the system javadoc tool with DocletHost over fixture service sources to check the
 * session-bean generator, then compiles what it wrote. The first test checks the generated
 * OrderServiceBean and StockServiceBean text: the Spring bean name passed to getBean, the JNDI
 * name built from the prefix, the copied remote interface-method tag, the full signature with
 * qualified types and its throws clause, and that no bean is written for MissingService. The
 * second expects the run to fail when no -dir option is given, and the third calls
 * DocletSupport.resolveServiceName directly.
 */
package jp.co.selrifen.common.fw.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.DocumentationTool;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Test;

import stubs.javadoc.DocletHost;

public class CreateSessionBeanDocletTest {

    private static final String SOURCES = "src/test/java/fixture/shop/";

    private final File dir = new File("target/generated-test-beans");

    /**
     * Returns the doclet run's success flag; each class name is turned into a source path under
     * SOURCES.
     */
    private boolean javadoc(String[] options, String[] classes) throws Exception {
        DocumentationTool tool = ToolProvider.getSystemDocumentationTool();
        StandardJavaFileManager files = tool.getStandardFileManager(null, null, null);
        File[] sources = new File[classes.length];
        for (int i = 0; i < classes.length; i++) {
            sources[i] = new File(SOURCES + classes[i] + ".java");
        }
        return tool.getTask(null, files, null, DocletHost.class, Arrays.asList(options),
                files.getJavaFileObjects(sources)).call().booleanValue();
    }

    private String bean(String name) throws Exception {
        // Reads a generated bean as Windows-31J, the encoding these assertions expect the
        // generator to write in.
        return new String(Files.readAllBytes(new File(dir, "fixture/shop/" + name + "Bean.java").toPath()), "Windows-31J");
    }

    @Test
    public void writesCompilableBeansForTheServicesWithASpringBean() throws Exception {
        assertTrue(javadoc(new String[] {"-dir", dir.getPath(), "-context", "shop-context.xml", "-suffix", "Logic",
                        "-jndi-prefix", "shop/"}, new String[] {"OrderService", "StockService", "MissingService"}));
        String order = bean("OrderService");
        assertTrue(order.contains("getBean(\"orderService\")"));
        assertTrue(order.contains("jndi-name = \"shop/OrderService\""));
        assertTrue(order.contains("     * @ejb.interface-method view-type = \"remote\"\n"));
        // The generated method comments must carry no @param tags, only the interface-method tag.
        assertFalse(order.contains("@param"));
        assertTrue(order.contains("public fixture.shop.dto.Item[] order(final fixture.shop.dto.Item item, final String[] codes, "
                        + "final java.lang.reflect.Method how) throws java.io.IOException, OrderException {"));
        assertTrue(bean("StockService").contains("getBean(\"stock\")"));
        // MissingService has no matching Spring bean, so no file may be written for it, yet the
        // run as a whole still reports success.
        assertFalse(new File(dir, "fixture/shop/MissingServiceBean.java").exists());
        // Compiling the two generated beans against the test classpath shows they are valid Java;
        // run returns 0 on success.
        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "target/generated-test-classes",
                        "-classpath", System.getProperty("java.class.path"), new File(dir, "fixture/shop/OrderServiceBean.java").getPath(),
                        new File(dir, "fixture/shop/StockServiceBean.java").getPath());
        assertEquals(0, compiled);
    }

    @Test
    public void failsTheRunWithoutAWritableDirectory() throws Exception {
        assertFalse(javadoc(new String[] {"-context", "shop-context.xml"}, new String[] {"StockService"}));
    }

    @Test
    public void beanLookupTakesTheProxyFirstThenTheOneBeanOfTheSuffixedClass() {
        // OrderService resolves to orderService even with suffix Impl, while StockService with
        // suffix Logic resolves to stock, as shop-context.xml defines them.
        assertEquals("orderService", DocletSupport.resolveServiceName("fixture.shop", "OrderService", "Impl", "shop-context.xml"));
        assertEquals("stock", DocletSupport.resolveServiceName("fixture.shop", "StockService", "Logic", "shop-context.xml"));
        // Class Order with suffix ServiceImpl, and MissingService with Impl, find no usable bean
        // and must raise IllegalArgumentException.
        String[][] refused = {{"Order", "ServiceImpl"}, {"MissingService", "Impl"}};
        for (int i = 0; i < refused.length; i++) {
            try {
                DocletSupport.resolveServiceName("fixture.shop", refused[i][0], refused[i][1], "shop-context.xml");
                fail(refused[i][0]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
