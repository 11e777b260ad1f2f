/*
 * Receives the card dialog's outcome: a chosen card reference, null for none, or a cancel.
 */
package com.torremex.www.gw.payfortModels;

public interface OnOrderDialogClickListener {
    void OrderDialogClick(AddOrderPayfortModel addOrderPayfortModel, String cardReferenceId);

    void OrderDialogClickCancel(AddOrderPayfortModel addOrderPayfortModel, String cardReferenceId);
}
