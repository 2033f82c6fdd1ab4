package unnamed;

/**
 * How a {@link TemplateView} shows its ad: which call-to-action background to use (button status
 * 1 = R.drawable.cx, 2 = R.drawable.cw, any other value hides the button) and the corner radius
 * in dp of the card's border (style type; 0 = square corners).
 */
public class NativeAdStyle {

    private int buttonStatus;
    private int styleType;

    public int getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public int getStyleType() {
        return styleType;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public static class Builder {

        public NativeAdStyle build() {
            return new NativeAdStyle();
        }
    }
}
