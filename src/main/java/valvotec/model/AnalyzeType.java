/*
 * Describes one analysis type by id, code, name, description and auth code.
 */
package valvotec.model;

public class AnalyzeType {
    
    
    private String authCode;
    private String code;
    
    private String desc;
    private String id;
    private String name;

    public AnalyzeType() {
    }
    
}
