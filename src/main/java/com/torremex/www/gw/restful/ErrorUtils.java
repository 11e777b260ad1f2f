/*
 * Turns a failed Retrofit response into a dialog for the user. parseError reads the error body as
 * JSON into ErrorModel, uses only the first entry of its errors list, and passes that entry's code
 * and message to showErrorDialog. A missing body, a null model or any exception while parsing
 * falls back to code 9001. showErrorDialog maps known numeric codes to local strings, keeps the
 * caller's message only for codes it does not map, and shows a centered one-button dialog titled
 * with the code.
 */
package com.torremex.www.gw.restful;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.ErrorModel;
import com.torremex.www.gw.utils.UiConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * The referent of context must still be alive when the dialog is built, because
     * showErrorDialog dereferences it without a check.
     */
    public static void parseError(Response<?> response, WeakReference<? extends Context> context){
       try {
           // A response without an error body has nothing to parse, so it goes straight to the
           // generic 9001 dialog.
           if (response.errorBody()!=null){
               Gson gson = new Gson();
               Type type = new TypeToken<ErrorModel>() {}.getType();
               // Gson returns null for an empty body, which also shows the generic 9001 dialog.
               ErrorModel errorModel = gson.fromJson(response.errorBody().charStream(), type);
               if (errorModel!=null){
                   // Only the first error is used. An empty or null errors list throws inside the
                   // try, lands in the catch and also shows 9001.
                   Log.e("errorModel","Code= "+ errorModel.getErrors().get(0).getErrorCode());
                   Log.e("errorModel","Message= "+errorModel.getErrors().get(0).getErrorMessage());
                   showErrorDialog(context,
                           errorModel.getErrors().get(0).getErrorCode(),
                           errorModel.getErrors().get(0).getErrorMessage());
               } else
                   showErrorDialog(context,9001,null);
           }else {
               showErrorDialog(context,9001,null);
           }

       }catch (Exception e){
           // Any failure while reading or parsing the body ends here with the generic code,
           // including malformed JSON, stream errors and an empty error list.
           showErrorDialog(context,9001,null);
       }
    }

    /**
     * A code with a case in the switch always replaces the passed message with the local string,
     * so the server text is dropped for it: code 12 with message "X" shows the not-enough-balance
     * string. An unmapped code such as 30 keeps the passed message, and if that message is null
     * the generic something-wrong text is used.
     */
    public static void showErrorDialog(WeakReference<? extends Context> context, int code,String errorMessage){
        Resources res = context.get().getResources();
        // The cases are sparse: 24 to 28, 30 to 35, 40 to 44 and everything above 49 except 9001
        // have no case, so errorMessage stays as passed.
        switch (code){
            case 0:
                errorMessage=res.getString(R.string.ErrorNone_st);
                break;
            case 1:
                errorMessage=res.getString(R.string.ErrorInvalidPropertyValue_st);
                break;
            case 2:
                errorMessage=res.getString(R.string.ErrorAuthinticatedUser_st);
                break;
            case 3:
                errorMessage=res.getString(R.string.ErrorInternalServerError_st);
                break;
            case 4:
                errorMessage=res.getString(R.string.ErrorUserDoesNotExist_st);
                break;
            case 5:
                errorMessage=res.getString(R.string.ErrorInvalidVerificationCode_st);
                break;
            case 6:
                errorMessage=res.getString(R.string.ErrorExpiredVerificationCode_st);
                break;
            case 7:
                errorMessage=res.getString(R.string.ErrorDeviceNotActive_st);
                break;
            case 8:
                errorMessage=res.getString(R.string.ErrorResendActivationCodePeriod_st);
                break;
            case 9:
                errorMessage=res.getString(R.string.ErrorReferralCodeNotExist_st);
                break;
            case 10:
                errorMessage=res.getString(R.string.ErrorAlreadyEnteredReffarlCode_st);
                break;
            case 11:
                errorMessage=res.getString(R.string.ErrorSelfUserCode_st);
                break;
            case 12:
                errorMessage=res.getString(R.string.ErrorNoEnoughBalance_st);
                break;
            case 13:
                errorMessage=res.getString(R.string.ErrorTransferForSameUser_st);
                break;
            case 14:
                errorMessage=res.getString(R.string.ErrorCannotGetPromotionInfo_st);
                break;
            case 15:
                errorMessage=res.getString(R.string.ErrorOrderAmountDoesNotReachtheMinimumValue_st);
                break;
            case 16:
                errorMessage=res.getString(R.string.ErrorPromoCodeNotExists_st);
                break;
            case 17:
                errorMessage=res.getString(R.string.ErrorNotActivated_st);
                break;
            case 18:
                errorMessage=res.getString(R.string.ErrorPromoCodeUsed_st);
                break;
            case 19:
                errorMessage=res.getString(R.string.ErrorExpired_st);
                break;
            case 20:
                errorMessage=res.getString(R.string.ErrorUserInActive_st);
                break;
            case 21:
                errorMessage=res.getString(R.string.ErrorOutOfStock_st);
                break;
            case 22:
                errorMessage=res.getString(R.string.ErrorNotEnoughPoints_st);
                break;
            case 23:
                errorMessage=res.getString(R.string.ErrorRewardCanBeRedeemedOnce_st);
                break;
            case 29:
                errorMessage=res.getString(R.string.ErrorCardDeactiveError_st);
                break;
            case 36:
                errorMessage=res.getString(R.string.ErrorWhileDeletingPaymentCard_st);
                break;

            case 37:
                errorMessage=res.getString(R.string.ErrorCanOrderError_st);
                break;
            case 38:
                errorMessage=res.getString(R.string.ErrorOrderSchedulingError_st);
                break;
            case 39:
                errorMessage=res.getString(R.string.ErrorNoOrdersWhileThereIsPending_st);
                break;
            case 45:
                errorMessage=res.getString(R.string.ErrorMerchantCanOrder_st);
                break;
            case 46:
                errorMessage=res.getString(R.string.ErrorBusyBrand_st);
                break;
            case 47:
                errorMessage=res.getString(R.string.ErrorCanDeliverError_st);
                break;
            case 48:
                errorMessage=res.getString(R.string.ErrorSupportsBrandPreOrderOnly_st);
                break;
            case 49:
                errorMessage=res.getString(R.string.ErrorOutOfDeliveryZone_st);
                break;
            case 9001:
                errorMessage=res.getString(R.string.SomeWrong_st);
                break;
        }

        // The title is the Oops string, a space and the number, so code 9001 gives the Oops text
        // followed by " 9001" and the code stays visible even when the message is generic.
        String oops=res.getString(R.string.Oops_st)+" "+code;
        if (errorMessage==null)
            errorMessage=res.getString(R.string.SomeWrong_st);

        // A null message has already been replaced above, so the content passed here is never
        // null.
        new MaterialDialog.Builder(context.get())
                .title(oops)
                .content(errorMessage)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.oK_st)
                .show();
    }
}
