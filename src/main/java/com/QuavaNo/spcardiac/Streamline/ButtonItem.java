package com.QuavaNo.spcardiac.Streamline;

public class ButtonItem {
    /**
     * The icon is fixed at construction; the title and count can be replaced later.
     */
    private final int icon;
    private String title;
    private String count;

    public ButtonItem(int icon, String title, String count) {
        this.icon = icon;
        this.title = title;
        this.count = count;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
