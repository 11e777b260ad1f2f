package com.torremex.www.gw.restful;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.gw.R;
import com.torremex.www.gw.items.BaseResponse;
import com.torremex.www.gw.utils.UtilityHelper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A server answer: the loading dialog (may be null) is closed, then onSucceeded, or the first
 * server error (else the error body) in ErrorUtils' dialog.
 */
public abstract class ServerAnswer<T extends BaseResponse> implements Callback<T> {
    private final Activity activity;
    private final MaterialDialog loading;

    public ServerAnswer(Activity activity, MaterialDialog loading) {
        this.activity = activity;
        this.loading = loading;
        if (loading != null)
            loading.show();
    }

    public abstract void onSucceeded(T body);

    /**
     * Runs first on every answer and failure: whether the screen is still there for it (by
     * default, the activity is not finishing). A fragment checks isAdded() here, and may hide its
     * progress.
     */
    protected boolean onAnswer() {
        return !activity.isFinishing();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!onAnswer())
            return;
        if (loading != null)
            loading.dismiss();
        T body = response.body();
        WeakReference<Activity> reference = new WeakReference<>(activity);
        if (body != null && body.getIsSucceeded())
            onSucceeded(body);
        else if (body == null)
            ErrorUtils.parseError(response, reference);
        else if (body.getErrors() != null && body.getErrors().size() > 0)
            ErrorUtils.showErrorDialog(reference, body.getErrors().get(0).getErrorCode(), body.getErrors().get(0).getErrorMessage());
        else
            ErrorUtils.showErrorDialog(reference, 9001, null);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!onAnswer())
            return;
        if (loading != null)
            loading.dismiss();
        UtilityHelper.showToast(activity, activity.getString(R.string.SomeWrong_st));
    }
}
