/*
 * Mutable holder for one passbook row. The constructor sets only the expandable flag, which has no
 * setter afterwards. The eight string fields stay null until their setters run, so an unset
 * field's getter returns null.
 */
package com.evveza.androidmatkaa;

/**
 * Bet details of one passbook row. Only rows built with expandable true carry them.
 */
public class PassbookExpModel {
    private boolean expandable;
    /**
     * Each of these is filled only through its own setter, one field per setter.
     */
    private String type, game, market, played_for, win_ratio, bid_amount, status, ex_number;

    public PassbookExpModel(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean getExpandable() { return expandable; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getGame() { return game; }
    public void setGame(String game) { this.game = game; }

    public String getMarket() { return market; }
    public void setMarket(String market) { this.market = market; }

    public String getPlayed_for() { return played_for; }
    public void setPlayed_for(String played_for) { this.played_for = played_for; }

    public String getWin_ratio() { return win_ratio; }
    public void setWin_ratio(String win_ratio) { this.win_ratio = win_ratio; }

    public String getBid_amount() { return bid_amount; }
    public void setBid_amount(String bid_amount) { this.bid_amount = bid_amount; }

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getEx_number() { return ex_number; }
    public void setEx_number(String ex_number) { this.ex_number = ex_number; }
}
