package com.evveza.androidmatkaa;

/**
 * One market in the filter dialog of GameHistory, with its checked state.
 */
public class DialogMarketModel {
    private String name;
    private boolean checked;

    public DialogMarketModel(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
