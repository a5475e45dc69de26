/*
 * Holds the login screen's state as LiveData. login() posts loading and then success or error into
 * authResult from LoginManager's callbacks. requestSmsVcode() asks LoginManager to send a code;
 * when that succeeds, a countdown posts an SmsVcodeInfo into smsVcodeResult once per second. The
 * countdown's Disposable is shared state: starting a new countdown disposes the previous one, and
 * onCleared disposes it when the ViewModel is cleared.
 */
package com.lanmeto.anyshare.login.logic;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class LoginViewModel extends AndroidViewModel
{
    /**
     * The login screen observes this; login() moves it from loading to success or error.
     */
    private MutableLiveData<Resource<AuthInfoNew>> authResult = new MutableLiveData<>();
    private MutableLiveData<Resource<SmsVcodeInfo>> smsVcodeResult = new MutableLiveData<>();

    private Disposable countdownDisposable;//计时器对象
    private int countdownSeconds;//总秒数

    public LoginViewModel(@NonNull Application application)
    {
        super(application);
    }

    /**
     * 登录
     */
    public void login(String account, String password, String captcha)
    {
        // setValue needs the main thread, so login() and LoginManager's callbacks must run there.
        // Observers see loading before the outcome of the request.
        authResult.setValue(Resource.loading());
        LoginManager.getInstance(getApplication()).requestLogin(account, password, captcha, new LoginManager.LoginCallback()
        {
            @Override
            public void onLoginSuccess(AuthInfoNew authInfo)
            {
                authResult.setValue(Resource.success(authInfo));
            }

            @Override
            public void onLoginError(ApiException e)
            {
                authResult.setValue(Resource.error(e));
            }
        });
    }

    /**
     * 请求短信验证码
     */
    public void requestSmsVcode(String account, String password, String captcha)
    {
        LoginManager.getInstance(getApplication()).sendSmsVcode(account, password, captcha, new LoginManager.SmsVcodeCallback()
        {
            @Override
            public void onSmsVcodeSent(String match, int smsValidityTime, boolean needCaptcha)
            {
                // Only match and the validity time are used here. The success values for
                // smsVcodeResult come from the countdown, not from this callback.
                startCountdown(match, smsValidityTime);
            }

            @Override
            public void onSmsVcodeError(ApiException e)
            {
                smsVcodeResult.setValue(Resource.error(e));
            }
        });
    }

    /**
     * 根据总秒数开始计时
     */
    public void startCountdown(final String match, final int totalSeconds)
    {
        // Disposing the previous timer first keeps two countdowns from posting interleaved values.
        if (countdownDisposable != null)
            countdownDisposable.dispose();
        countdownSeconds = totalSeconds;
        // interval(0, 1, SECONDS) emits 0 at once and then 1, 2, … every second. Each tick t maps
        // to countdownSeconds − t, so 60 total seconds yields 60, 59, …, 0.
        countdownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).map(new Function<Long, Integer>()
        {
            @Override
            public Integer apply(@NonNull Long aLong) throws Exception
            {
                return countdownSeconds - aLong.intValue();
            }
        }).subscribe(new Consumer<Integer>()
        {
            @Override
            public void accept(@NonNull Integer countdown) throws Exception
            {
                // At 0 the subscription is disposed, but the 0 is still posted, so observers see
                // the countdown end.
                if (countdown == 0)
                    countdownDisposable.dispose();
                // postValue is used because interval emits on RxJava's computation scheduler
                // rather than on the main thread.
                smsVcodeResult.postValue(Resource.success(new SmsVcodeInfo(match, countdown)));
            }
        });
    }


    @Override
    protected void onCleared()
    {
        super.onCleared();
        countdownSeconds = 0;
        // Stops the timer so it does not keep posting after the ViewModel is cleared.
        if (countdownDisposable != null)
            countdownDisposable.dispose();
    }

    public MutableLiveData<Resource<SmsVcodeInfo>> getSmsVcodeResult()
    {
        return smsVcodeResult;
    }

    public MutableLiveData<Resource<AuthInfoNew>> getAuthResult()
    {
        return authResult;
    }

}
