/*
 * A suspend lambda driven by the coroutine machinery through create, invoke and invokeSuspend. It
 * never suspends, so each run completes inside a single invokeSuspend call. For registration, a
 * blocking Retrofit call is sorted into four outcomes: success, a failure reported in the body, an
 * HTTP failure, or a thrown exception. Each outcome goes to LoginCoroutine.launchOnMain with a
 * continuation that calls the UserCallback on the main thread. first and second change meaning
 * with kind, so the casts hold only if callers pair the arguments with the matching kind.
 */
package app.ui;

import com.evvolia.app.api.ApiClient;
import com.evvolia.app.model.RegisterRequest;
import com.evvolia.app.model.RegisterResponse;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Kind 1 hands the logged-in user to the callback (launched on the main thread by LoginCoroutine).
 * Kind 2 is AuthManager.register's body, the twin of LoginCoroutine: it posts the request and
 * reports through the same result continuations, success as onSuccess(null).
 */
public final class RegisterCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    // Kind 1: UserCallback and UserInfo. Kind 2: RegisterRequest and UserCallback.
    public final Object first;
    public final Object second;

    public RegisterCoroutine(Object first, Object second, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Creates a fresh instance for each start, carrying the same captured arguments and kind.
        // The scope value is ignored because neither kind uses it.
        return new RegisterCoroutine(this.first, this.second, continuation, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // invoke always yields Unit. Because invokeSuspend only ever returns Unit or throws, all
        // the work is done by the time invoke returns.
        RegisterCoroutine coroutine = (RegisterCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure passed in as the resume value. On a first start the value is Unit, so
        // this passes.
        ResultKt.throwOnFailure(result);
        // Every kind other than 1 takes the registration path below.
        if (this.kind == 1) {
            ((UserCallback) this.first).onSuccess((UserInfo) this.second);
            return Unit.INSTANCE;
        }
        RegisterRequest request = (RegisterRequest) this.first;
        UserCallback userCallback = (UserCallback) this.second;
        Logger logger = Logger.INSTANCE;
        try {
            logger.i("AuthManager", "开始调用注册API");
            // Synchronous, like the login call: this runs on Dispatchers.IO.
            Response<RegisterResponse> response = ApiClient.INSTANCE.getAuthApi().register(request).execute();
            logger.d("AuthManager", "注册API响应状态: " + response.code() + ", 成功: " + response.isSuccessful());
            if (response.isSuccessful()) {
                RegisterResponse registerResponse = response.body();
                // A 2xx response still counts as a failure when its body is null or success is
                // false. The server's message is used when present, otherwise a fixed fallback
                // text.
                if (registerResponse != null && registerResponse.getSuccess()) {
                    logger.i("AuthManager", "注册成功: username=" + request.getUsername());
                    // Only the callback is handed on; nothing from registerResponse reaches the
                    // success path.
                    LoginCoroutine.launchOnMain(new LoginContinuation(userCallback, null, 1));
                } else {
                    String errorMessage;
                    if (registerResponse == null || (errorMessage = registerResponse.getMessage()) == null) {
                        errorMessage = "注册失败：服务器返回错误";
                    }
                    logger.e("AuthManager", errorMessage);
                    LoginCoroutine.launchOnMain(new ErrorReportContinuation(userCallback, errorMessage, null, 2));
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                // string() reads and consumes the error body. If reading it throws, the catch
                // below reports the exception instead of an HTTP error.
                String bodyText = errorBody != null ? errorBody.string() : null;
                // Without an error body the HTTP reason phrase is used. For example, a 500 with no
                // body yields the fixed prefix followed by response.message().
                String errorMessage = "注册失败：" + (bodyText != null ? bodyText : response.message());
                logger.e("AuthManager", errorMessage);
                LoginCoroutine.launchOnMain(new ErrorReportContinuation(userCallback, errorMessage, null, 3));
            }
        } catch (Exception e) {
            // Network errors, response conversion errors and errors while reading the error body
            // all land here. The exception object itself, not a message, is passed to
            // AuthErrorContinuation.
            logger.e("AuthManager", "注册失败", e);
            LoginCoroutine.launchOnMain(new AuthErrorContinuation(userCallback, e, null, 1));
        }
        return Unit.INSTANCE;
    }
}
