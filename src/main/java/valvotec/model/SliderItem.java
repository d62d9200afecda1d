package valvotec.model;

/**
 * One page of the introduction (IntroActivity): its title and text, and an optional image address.
 */
public class SliderItem {
    private String imageUrl;

    private String description;
    private String title;

    public SliderItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
