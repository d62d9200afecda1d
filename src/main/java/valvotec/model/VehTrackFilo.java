package valvotec.model;

public class VehTrackFilo {

    private String code;

    public String getCode() {
        return code;
    }
}
