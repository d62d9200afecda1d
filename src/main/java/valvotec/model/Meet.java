/*
 * Holds id, name, code and a User; this class defines no accessors.
 */
package valvotec.model;

public class Meet {

    private String id;
    private String name;
    private String code;
    private User meetUser;

}
