/*
 * Runs a username and password login as a coroutine body and reports the outcome to a UserCallback
 * on the main thread. invokeSuspend calls the auth API through Retrofit and, on success, saves the
 * user and token through AuthManager and calls notifyAuthStateChanged(true). Each path ends by
 * launching a result continuation on the main dispatcher, with a different continuation for
 * success, missing user, server-reported failure, HTTP error and exception. create and invoke
 * follow the SuspendLambda protocol, so each start gets a fresh instance holding the same captured
 * arguments.
 */
package app.ui;

import com.evvolia.app.AuthManager;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.LoginResponse;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class LoginCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String username;
    public final String password;
    public final AuthManager authManager;
    public final UserCallback onResult;

    public LoginCoroutine(String username, String password, AuthManager authManager, UserCallback userCallback, Continuation continuation) {
        super(2, continuation);
        this.username = username;
        this.password = password;
        this.authManager = authManager;
        this.onResult = userCallback;
    }

    /** Starts a result continuation on the main thread, in a scope of its own. */
    static void launchOnMain(Function2 block) {
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LoginCoroutine(this.username, this.password, this.authManager, this.onResult, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body never suspends, so driving the new instance with Unit runs the whole login
        // before invoke returns.
        LoginCoroutine loginCoroutine = (LoginCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        loginCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        UserCallback userCallback = this.onResult;
        // Rethrows if the coroutine was resumed with a failure; this sits outside the try, so such
        // a failure reaches no error continuation.
        ResultKt.throwOnFailure(result);
        try {
            AuthApi.LoginCredentials credentials = new AuthApi.LoginCredentials(this.username, this.password);
            Logger logger = Logger.INSTANCE;
            logger.i("AuthManager", "开始调用登录API");
            AuthApi authApi = ApiClient.INSTANCE.getAuthApi();
            // execute() blocks the calling thread until the response arrives; network errors
            // surface as exceptions and are caught below.
            Response response = authApi.login(credentials).execute();
            logger.d("AuthManager", "登录API响应状态: " + response.code() + ", 成功: " + response.isSuccessful());
            if (response.isSuccessful()) {
                LoginResponse loginResponse = (LoginResponse) response.body();
                // A 2xx response counts as a login only when the body is present, its success flag
                // is set and it carries a user.
                if (loginResponse != null && loginResponse.getSuccess()) {
                    UserInfo user = loginResponse.getUser();
                    if (user != null) {
                        // The session is saved before notifyAuthStateChanged(true), and both
                        // happen before the main-thread success callback is launched.
                        authManager.saveUserToLocal(user, loginResponse.getToken(), loginResponse.getExpires_at());
                        StringBuilder sb = new StringBuilder();
                        sb.append("登录成功: userId=");
                        sb.append(user.getUserId());
                        sb.append(", hasToken=");
                        sb.append(loginResponse.getToken() != null);
                        logger.i("AuthManager", sb.toString());
                        authManager.notifyAuthStateChanged(true);
                        launchOnMain(new RegisterCoroutine(userCallback, user, null, 1));
                    } else {
                        logger.e("AuthManager", "登录失败：服务器返回空用户数据");
                        launchOnMain(new LoginContinuation(userCallback, null, 0));
                    }
                } else {
                    String errorMessage;
                    // The server's message is used when present; a null body or a null message
                    // falls back to a fixed text.
                    if (loginResponse == null || (errorMessage = loginResponse.getMessage()) == null) {
                        errorMessage = "登录失败：服务器返回错误";
                    }
                    logger.e("AuthManager", errorMessage);
                    launchOnMain(new ErrorReportContinuation(userCallback, errorMessage, null, 0));
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                String bodyText = null;
                if (errorBody != null) {
                    // string() reads the whole error body; without one the HTTP status message is
                    // used, so a 401 with no body yields the prefix plus response.message().
                    bodyText = errorBody.string();
                }
                String errorMessage;
                if (bodyText != null) {
                    errorMessage = "登录失败：" + bodyText;
                } else {
                    errorMessage = "登录失败：" + response.message();
                }
                logger.e("AuthManager", errorMessage);
                launchOnMain(new ErrorReportContinuation(userCallback, errorMessage, null, 1));
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("AuthManager", "登录失败", e);
            launchOnMain(new AuthErrorContinuation(userCallback, e, null, 0));
        }
        return Unit.INSTANCE;
    }
}
