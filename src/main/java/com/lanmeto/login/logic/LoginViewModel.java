/*
 * Exposes login and verification-code state to the UI through two LiveData fields. loginWithVcode
 * posts loading and then the repository's success or error into authInfoResult. sendVcode asks the
 * repository to send a code. On success it starts a countdown that posts an SmsVcodeInfo to
 * smsVcodeResult once per second; on failure it posts the error there instead. The countdown
 * subscription is the only state that outlives a call, and it is disposed when a new countdown
 * starts or the model is cleared.
 */
package com.lanmeto.login.logic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class LoginViewModel extends AndroidViewModel {

    private MutableLiveData<Resource<AuthInfoNew>> authInfoResult = new MutableLiveData<>();
    private MutableLiveData<Resource<SmsVcodeInfo>> smsVcodeResult = new MutableLiveData<>();
    private Disposable countdownDisposable;
    /**
     * Starting value of the current countdown; each tick subtracts the elapsed seconds from it.
     */
    private int countdown;

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        countdown = 0;
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    public void sendVcode(String username, String password, String oldTelNum) {
        LoginRepositoryImpl.getInstance().sendVcode(username, password, oldTelNum, new LoginRepositoryImpl.SendVcodeCallback() {
            @Override
            public void onSuccess(String authway, int sendInterval, boolean isduplicatesended) {
                // authway is passed on as SmsVcodeInfo's number, so it is the value that gets
                // masked.
                startCountdown(authway, sendInterval);
            }

            @Override
            public void onError(ApiException e) {
                // Sending posts no loading state, unlike logging in, and the error may be null
                // when the reply was unparsable.
                smsVcodeResult.setValue(Resource.error(e));
            }
        });
    }

    public void loginWithVcode(String username, String password, String vcode) {
        // Set synchronously, so observers see loading before the request returns.
        authInfoResult.setValue(Resource.loading());
        LoginRepositoryImpl.getInstance().loginWithVcode(username, password, vcode, new LoginRepositoryImpl.AuthInfoCallback() {
            @Override
            public void onSuccess(AuthInfoNew authInfo) {
                authInfoResult.setValue(Resource.success(authInfo));
            }

            @Override
            public void onError(ApiException e) {
                authInfoResult.setValue(Resource.error(e));
            }
        });
    }

    public MutableLiveData<Resource<SmsVcodeInfo>> getSmsVcodeResult() {
        return smsVcodeResult;
    }

    public void startCountdown(String authway, int sendInterval) {
        // Disposing first keeps a single countdown running, so a resend does not mix ticks from
        // two timers.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        countdown = sendInterval;
        // emits the remaining seconds once per second and stops at zero
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) {
                        // Tick n yields countdown minus n. With sendInterval 60, the values are
                        // 60, 59 and so on down to 0.
                        return countdown - aLong.intValue();
                    }
                })
                .subscribe(integer -> {
                    // Disposing at zero ends the timer, but the zero tick itself is still posted
                    // below, so observers receive the final 0.
                    if (integer == 0) {
                        countdownDisposable.dispose();
                    }
                    // postValue is used because Observable.interval emits on a background
                    // scheduler, where setValue is not allowed.
                    smsVcodeResult.postValue(Resource.success(new SmsVcodeInfo(authway, integer)));
                });
    }

    public MutableLiveData<Resource<AuthInfoNew>> getAuthInfoResult() {
        return authInfoResult;
    }
}
