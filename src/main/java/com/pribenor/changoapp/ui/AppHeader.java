/*
 * Adds one shared header bar as the first child of a LinearLayout screen, with its search button,
 * map-search field, save and back buttons all hidden at first. Each getter shows its control
 * before returning it, so a screen makes visible only the controls it asks for. getInstance keeps
 * one header in a static field, so the first call decides which view holds it.
 */
package com.pribenor.changoapp.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pribenor.changoapp.R;

public class AppHeader extends LinearLayout {
    public View headerView;
    private View back_button;
    private EditText mapSearch;
    private View save_button;
    private View search_button;
    public static AppHeader appHeader;


    public AppHeader(Context context, View currentView) {
        super(context);
        headerView = LinearLayout.inflate(context, R.layout.app_header, this);
        ((LinearLayout) currentView).addView(this, 0);
        EditText searchEditText = (EditText) findViewById(R.id.mapSearch);
        searchEditText.setHint(getResources().getString(R.string.search_map_hint));
        removeAllComponentsFromHeader();
    }

    /**
     * Later calls ignore both arguments and return the header already built, still inside the
     * first view.
     */
    public static AppHeader getInstance(Context context, View currentView) {
        if (appHeader == null) {
            appHeader = new AppHeader(context, currentView);

        }
        return appHeader;
    }

    /**
     * Caches the four views the getters use; the constructor calls it, so they are set before any
     * getter runs.
     */
    private void removeAllComponentsFromHeader() {
        this.search_button = this.headerView.findViewById(R.id.search_button);
        setMapSearch((EditText) this.headerView.findViewById(R.id.mapSearch));
        this.save_button = this.headerView.findViewById(R.id.save_button);
        this.back_button = this.headerView.findViewById(R.id.back_button);
        this.search_button.setVisibility(GONE);
        this.mapSearch.setVisibility(GONE);
        this.save_button.setVisibility(GONE);
        this.back_button.setVisibility(GONE);
    }

    public View getSearchBtnView() {
        this.search_button.setVisibility(VISIBLE);
        return this.search_button;
    }

    public View getSaveBtnView() {
        this.save_button.setVisibility(VISIBLE);
        return this.save_button;
    }

    public View getBackBtnView() {
        this.back_button.setVisibility(VISIBLE);
        return this.back_button;
    }

    public EditText getMapSearch() {
        this.mapSearch.setVisibility(VISIBLE);
        return this.mapSearch;
    }

    public void setMapSearch(EditText mapSearch) {
        this.mapSearch = mapSearch;
    }
}
