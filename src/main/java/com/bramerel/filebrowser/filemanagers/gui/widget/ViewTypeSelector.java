package com.bramerel.filebrowser.filemanagers.gui.widget;

/**
 * The layouts a file panel switches between; the host shows the switch (see {@link PanelHost}).
 */
public final class ViewTypeSelector {

    private ViewTypeSelector() {
    }

    /** Also the host's view mode: NONE when no panel is shown, which hides the switch. */
    public enum ViewType {
        NONE(-1), LIST(0), GRID(1);

        private final int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
