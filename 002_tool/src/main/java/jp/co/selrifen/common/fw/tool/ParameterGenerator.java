/*
 * Holds one parameter's type and name and renders them as "final", the type, and the name
 * separated by spaces; e.g. type "String" and name "id" give "final String id". Both fields must
 * be set, or generateSource throws IllegalArgumentException. MethodGenerator also reads getName
 * alone to build the call arguments.
 */
package jp.co.selrifen.common.fw.tool;

class ParameterGenerator implements SourceGenerator {

    private String type;

    private String name;

    public ParameterGenerator() {
        initializeVariables();
    }

    private void initializeVariables() {
        name = null;
        type = null;
    }

    public String generateSource() {
        validateAttributes();
        
        StringBuffer source = new StringBuffer();
        source.append("final");
        source.append(" ");
        source.append(type);
        source.append(" ");
        source.append(name);
        return source.toString();
    }

    private void validateAttributes() {
        if(type == null){
        throw new IllegalArgumentException("Attribute type is must.");
        }
        if(name == null){
            throw new IllegalArgumentException("Attribute name is must.");
        } 
        
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public String getName(){
        return name;
    }
    
    public String getType(){
        return type;
    }
}
