package valvotec.model;

/**
 * No accessors exist, so these fields are reachable only by reflection.
 */
public class SliderItem {
    private String imageUrl;

    private String description;
    private String title;
}
