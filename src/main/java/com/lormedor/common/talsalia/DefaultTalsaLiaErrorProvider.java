/*
 * Builds a fixed TalsaLia error screen for when a connection fails: one section holding four rows
 * in order, an error image, an "Unable to Connect" headline, a RETRY button and a CHECK STATUS
 * button whose action is a link. The rows and the section list are built once in the constructor
 * and returned unchanged by getTalsaLiaSections. setLastAPIAction later attaches an action to the
 * retry button. Because the section list holds the same row objects as the fields, that change
 * also shows up in a list a caller already holds.
 */
package com.lormedor.common.talsalia;

import kotlin.collections.CollectionsKt;

import com.lormedor.common.talsalia.interfaces.TalsaLiaSectionProvider;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaAction;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaButtonAttributes;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaRowData;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaSection;
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTextAttributes;

import java.util.ArrayList;
import java.util.List;

public class DefaultTalsaLiaErrorProvider implements TalsaLiaSectionProvider {
    private final TalsaLiaRowData errorImageRow;
    private final TalsaLiaRowData unableToConnectRow;

    
    private final TalsaLiaRowData retryButtonRow;
    /**
     * Exposed so subclasses can reach the check-status row, for example to change its button.
     */
    protected final TalsaLiaRowData getCheckStatusButtonRow() {
        return this.checkStatusButtonRow;
    }

    
    private final TalsaLiaRowData checkStatusButtonRow;

    
    /**
     * A single-section list that is built once and handed out on every call to
     * getTalsaLiaSections.
     */
    private final List<TalsaLiaSection> list;

    public DefaultTalsaLiaErrorProvider() {
        // Every constructor argument is given; the ones not set here carry the data classes'
        // default values.
        TalsaLiaImageAttributes imageAttributes = new TalsaLiaImageAttributes("icon_error_large", null, null, null, null, null, null, null, null, null, null, null, 0, null, null);
        // The row ids "1" to "4" follow the order in which the rows appear in the section.
        this.errorImageRow = new TalsaLiaRowData("1", "", "row_i1", null, null, null, null, imageAttributes, null, null, null, null, null, null, null, null, 0, null, null);
        TalsaLiaTextAttributes textAttributes = new TalsaLiaTextAttributes("Unable to Connect", null, null, null, "center", null, null, false, "headline");
        this.unableToConnectRow = new TalsaLiaRowData("2", "", null, null, textAttributes, null, null, null, null, null, null, null, null, null, null, null, 0, null, null);
        TalsaLiaButtonAttributes retryAttributes = new TalsaLiaButtonAttributes("solid", null, null, null, "RETRY", null, null, false, null, null);
        this.retryButtonRow = new TalsaLiaRowData("3", "", "row_b1", null, null, null, null, null, null, retryAttributes, null, null, null, null, null, null, 0, null, null);
        // The link target is wrapped in a one-element list, which is the form the action's URL
        // argument takes.
        List statusUrls = CollectionsKt.listOf(new String[]{"https://status.app.example"});
         
        // The action is of type "link", and its other collection arguments are empty rather than
        // null.
        TalsaLiaAction statusAction = new TalsaLiaAction(null, "link", new java.util.HashMap<>(), "", new ArrayList<>(), statusUrls, null, null, null, null, false, null, null);
        TalsaLiaButtonAttributes statusAttributes = new TalsaLiaButtonAttributes("solid", null, null, null, "CHECK STATUS", null, statusAction, false, null, null);
        this.checkStatusButtonRow = new TalsaLiaRowData("4", "", "row_b1", null, null, null, null, null, null, statusAttributes, null, null, null, null, null, null, 0, null, null);
        // The check-status row uses the same layout string as the retry row, so both buttons
        // render alike.
        ArrayList rows = CollectionsKt.arrayListOf(new TalsaLiaRowData[]{this.errorImageRow, this.unableToConnectRow, this.retryButtonRow, this.checkStatusButtonRow});
        this.list = CollectionsKt.listOf(new TalsaLiaSection(rows));
    }

    
    @Override
    public List<TalsaLiaSection> getTalsaLiaSections() {
        return this.list;
    }

    /**
     * Sets the action on the retry row's button attributes via getBtn1. If that row has no
     * attributes, the call does nothing. Until it is called, the retry button has no action,
     * because it was built with a null action.
     */
    public final void setLastAPIAction(TalsaLiaAction action) {
        TalsaLiaButtonAttributes btn1 = this.retryButtonRow.getBtn1();
        if (btn1 != null) {
            btn1.setAction(action);
        }

    }
}
